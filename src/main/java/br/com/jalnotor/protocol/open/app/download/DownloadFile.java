/*
 * Turns text lines of hexadecimal digits, with any ':' removed, into byte arrays. getNextData
 * reads one line per call from the reader that a constructor sets up. CheckFile and lineCount each
 * wrap a new reader around inputStream and consume it, so they need the InputStream constructor,
 * the only one that sets that field.
 */
package br.com.jalnotor.protocol.open.app.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DownloadFile {
	
	private List<byte[]> segments = new ArrayList<>();
	
	private InputStream inputStream;
	
	private String FilePath;
	
	private File firmware;
	
	private BufferedReader buffer;
	
	private boolean ownsReader;
	
	
	public DownloadFile(String filename)
	{
		FilePath = filename;
		try {
			buffer =  new BufferedReader( new FileReader(FilePath));
			// Marks the reader as opened here, so getNextData closes it at end of input; readers
			// passed in by callers are left open.
			ownsReader = true;
			
		} catch (FileNotFoundException e) {
			// A missing file leaves buffer null, and getNextData then returns null at once.
			e.printStackTrace();
		}
	}
	
	public DownloadFile(InputStream inputStream)
	{
		this.inputStream = inputStream;
		buffer =  new BufferedReader( new InputStreamReader(inputStream));
	}
	
	public DownloadFile (BufferedReader reader)
	{
		this.buffer = reader;
	}
	
public byte[] getNextData() {
		
		try {
			if (buffer == null)
			return null;
			String line = buffer.readLine();
			if (line == null) {
				if (ownsReader) {
					buffer.close();
					buffer = null;
				}
				// null marks end of input, and an owned reader is set to null so that later calls
				// return null without reading.
				return null;
			}
			
			return hexStringToByteArray(line.replace(":", ""));
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	public boolean LoadFile(String FileName)
	{
		FilePath = FileName;
		firmware = new File(FileName);
		if (firmware.exists())
		return true;
		
		return false;
	}
	
	public void CheckFile() throws IOException
	{
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = br.readLine()) != null ){
				segments.add(hexStringToByteArray(line.replace(":", "")));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	public int lineCount(){
		   
	    int count = 0;
	    BufferedReader br;
	    try {
	    	br = new BufferedReader(new InputStreamReader(inputStream));
	        while (br.readLine() != null) {
	        	Thread.sleep(2);
	        	
	            count++;
	        }
	    } catch (IOException | InterruptedException e) {
	        e.printStackTrace();
	    }  
	    return count;
	}
	
	public String getFilePath() {
		return FilePath;
	}
	
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // Two hex digits form one byte, high digit first, so "0A1F" gives {0x0A, 0x1F}; an
	        // odd-length string throws StringIndexOutOfBoundsException on its last character.
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
}
