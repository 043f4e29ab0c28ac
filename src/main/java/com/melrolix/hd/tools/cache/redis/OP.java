/*
 * Enum of three operation kinds: READORWRITE, READ and WRITE.
 */
package com.melrolix.hd.tools.cache.redis;

enum OP
{

    READORWRITE, READ, WRITE;

    
}
