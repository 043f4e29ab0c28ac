/*
 * Array-backed LIFO stack that Operation uses for tokens, operators and values. index counts the
 * elements and size is the array capacity; push and pop call pinchStack first so the array fits
 * the next count. Positions in get, search and toArrays run from the bottom (0) to the top.
 * convert reverses the contents in place, so a stack built bottom-up can be popped from its first
 * element.
 */
package com.melrolix.hd.tools.uitl.operate;

import java.lang.reflect.Array;
import java.util.EmptyStackException;

public class Stack<E> {

	private int	size;

	private	int	index;

	private	E[]	source;

	private	final	float	limit = 0.75f;

	private	final	int	DEFAULT_SIZE	= 10;

	@SuppressWarnings("unchecked")
	public Stack() {
		this.size = DEFAULT_SIZE;
		this.source = (E[]) new Object[size];
	}

	public	boolean	isEmpty(){
		if(index == 0){
			return	true;
		}
		return	false;
	}

	/**
	 * 获得栈顶元素
	 * @return
	 * @throws EmptyStackException
	 */
	public	E	peek() throws EmptyStackException{
		checkIndex();
		return	source[index-1];
	}

	/**
	 * 出栈
	 * @return
	 * @throws EmptyStackException
	 */
	public	E	pop() throws EmptyStackException{
		checkIndex();
		pinchStack(-1);
		E	e =	source[--index];
		source[index]	=	null;
		return	e;
	}

	/**
	 * 入栈
	 * @param item
	 * @return	item
	 */
	public	E	push(E item){
		pinchStack(1);
		source[index++]	=	item;
		return	item;
	}

	/**
	 * 判断item在栈中是否存在
	 * @param o
	 * @return
	 * @throws EmptyStackException
	 */
	public int search(Object o) throws EmptyStackException{
		// An empty stack throws instead of returning -1; otherwise the result is the bottom-based
		// position of the first equal element.
		checkIndex();
		E	e	=	null;
		for(int	i = 0; i<index; i++){
			e	=	source[i];
			if(o.equals(e)){
				return	i;
			}
		}
		return	-1;
	}

	public	int	size(){
		return	index;
	}

	public	E	get(int	index)throws IndexOutOfBoundsException{
		if(index>=0 && index<size()){
			return	source[index];
		}
		throw	new	IndexOutOfBoundsException();
	}

	/**
	 * 检查栈是否为空
	 * @throws EmptyStackException
	 */
	private	void	checkIndex()throws EmptyStackException{
		if(index == 0){
			throw	new	EmptyStackException();
		}
	}

	/**
	 * 控制栈大小
	 * @param num	1增加 -1减少
	 */
	private	void	pinchStack(int	num){
		// Grows to 1.75 times capacity when the new count first exceeds it (10 becomes 17 on the
		// 11th push), or straight to the count if that is larger. Shrinks to count+1 once the
		// count falls to half capacity while staying above 10; e.g. capacity 40 popping from 21
		// gives 21, which still holds the element about to be popped.
		int	s	=	index+num;
		int	max = (int)(size*(1.0f+limit));
		int	min = (int)(size*0.5);
		if(s>size && s<max){
			size = max;
			arraycopy();
		}else if(s>=max){
			size = s;
			arraycopy();
		}else if(s<=min && s>DEFAULT_SIZE){
			size = s+1;
			arraycopy();
		}
	}

	/**
	 * 扩充或缩减栈空间
	 */
	private	void	arraycopy(){
		Object[]	es = new Object[size];
		System.arraycopy(source, 0, es, 0, index);
		source	=	(E[]) es;
	}

	public	String	toString(){
		if(index	==	0){
			return	null;
		}
		StringBuffer	sb = new	StringBuffer();
		for(int	i = 0; i<index; i++){
			sb.append(source[i].toString()+",");
		}
		return	sb.substring(0, sb.length()-1);
	}

	@SuppressWarnings("unchecked")
	public	E[]	toArrays(E[]	a){
		// Returns null rather than an empty array when empty; a longer array gets null right after
		// the last element.
		if(index	==	0){
			return	null;
		}
		if(a.length	<	index){
			a	=	(E[]) Array.newInstance(a.getClass().getComponentType(), index);
		}
		System.arraycopy(source, 0, a, 0, index);
		if(	a.length	>	index){
			a[index]	=	null;
		}
		return	a;
	}

	public	Object[]	toArrays(){
		if(index	==	0){
			return	null;
		}
		Object[]	es = new Object[index];
		System.arraycopy(source, 0, es, 0, index);
		return	es;
	}

	/**
	 * 释放栈所占空间
	 */
	@SuppressWarnings("unchecked")
	public	void	clear(){
		if(index	==	0){
			return;
		}
		for(int	i = 0; i	<	index;	i++){
			source[i]	=	null;
		}
		index	=	0;
		size	=	DEFAULT_SIZE;
		source = (E[]) new Object[size];
	}

	/**
	 * 只用来把非逆波兰转换为逆波兰栈
	 */
	public	void	convert(){
		// Throws on an empty stack; e.g. 1, 2, + bottom-to-top becomes +, 2, 1.
		checkIndex();
		int	middle = (index/2);
		E	e = null;
		for(int	i = 0;i<middle; i++){
			e = source[i];
			source[i]	=	source[index-1-i];
			source[index-1-i]	=	e;
		}
	}

}
