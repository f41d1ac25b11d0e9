/*
 * Empty subclass of BaseLuaEvent that adds no entry points of its own.
 */
package com.lanveria.event;

public class OppoLuaEvent extends BaseLuaEvent{
	
}
