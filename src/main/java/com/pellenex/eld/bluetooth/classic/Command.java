/*
 * Holds a command as a 16-bit type and two 16-bit data values, storing each int argument truncated
 * to a short.
 */
package com.pellenex.eld.bluetooth.classic;

public class Command {
	private short commandType = 0;
	/**
	 * -1 marks data not given when only the type constructor is used.
	 */
	private short commandData1 = -1;
	private short commandData2 = -1;

	public Command(int type) {
		this.commandType = (short)type;
	}
	
	public Command(int type, int data1, int data2) {
		this.commandType = (short)type;
		// The cast keeps the low 16 bits, so 70000 is stored as 4464.
		this.commandData1 =  (short)data1;
		this.commandData2 = (short)data2;
	}
	
	public void setCommandData(int data1, int data2) {
		this.commandData1 =  (short)data1;
		this.commandData2 = (short)data2;		
	}
	
	public short getCommandType() {
		return commandType;
	}
	
	public void setCommandType(short newCommandType) {
		commandType = newCommandType;
	}
	
	/**
	 * Widened with sign extension, so 0xFFFF passed in comes back as -1.
	 */
	public int getCommandData1() {
		return commandData1;
	}
	
	public void setCommandData1(int newData) {
		commandData1 = (short)newData;
	}
	
	public int getCommandData2() {
		return commandData2;
	}
	
	public void setCommandData2(int newData) {
		commandData2 = (short)newData;
	}
}
