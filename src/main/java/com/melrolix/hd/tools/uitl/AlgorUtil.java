/*
 * Computes a Fibonacci term exactly with BigInteger and logs each intermediate value at info
 * level; callers get the one shared instance through newInstance, because the constructor is
 * private.
 */
package com.melrolix.hd.tools.uitl;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlgorUtil
{
  private static final Logger logger = LoggerFactory.getLogger(AlgorUtil.class);
  private AlgorUtil(){  }
  
  private static volatile AlgorUtil algorUtil = null ;
  
  public static AlgorUtil newInstance()
  {
    if( algorUtil == null )
    {
        algorUtil  = new AlgorUtil();
    }
    return algorUtil;
  }
  
  /**
   * 获取斐波那契数列第 num 项（第1项为0）
   */
 public BigInteger getFibonacci( long num )
 {  
     if( num == 1 ) return BigInteger.valueOf(0);
     if( num == 2 ) return BigInteger.valueOf(1);
     BigInteger firstNum = BigInteger.valueOf(0) ;
     BigInteger lastNum  = BigInteger.valueOf(1) ;
     BigInteger tempNum  = BigInteger.valueOf(0) ;
     // Each pass moves the pair (firstNum, lastNum) one term forward. For num 4, the passes at i 2
     // and 3 yield 1 and then 2, which is the fourth term.
     for(int i=2;i<num;i++)  
     {  
       tempNum = lastNum ;
       logger.info( lastNum.toString()+',');
       lastNum = lastNum.add(firstNum) ;
       firstNum = tempNum ;
     }  
     logger.info( lastNum.toString() );
     return lastNum ;
 }  
}
