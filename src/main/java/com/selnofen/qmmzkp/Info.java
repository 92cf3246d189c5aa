package com.selnofen.qmmzkp;

/** A billing point: its name as shown to the player and its price in yuan. */
public class Info
{
	public String Name;
	public String Price;
}
