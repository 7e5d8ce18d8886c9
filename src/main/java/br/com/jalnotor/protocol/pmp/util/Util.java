package br.com.jalnotor.protocol.pmp.util;

/**
 * Class with utilities
 */

public class Util {

    /**
     * Method to convert a ASCII symbol into a byte
     * @param ascii ASCII symbol to convert
     * @return Byte value equivalent of ascii parameter
     */
    public static byte ASCIIToHex(int ascii){
        // Only digits and uppercase 'A' to 'F' are mapped, for example 'B' (0x42) minus 0x37 gives
        // 11. Lowercase and other symbols return 0xff.
        if(ascii >= 0x30 && ascii <= 0x39)
            return (byte) (ascii - 0x30);
        else if(ascii >= 0x41 && ascii <= 0x46)
            return (byte) (ascii - 0x37);
        else return (byte)0xff;
    }

    /**
     * Method to convert a byte to a ASCII symbol
     * @param hex Byte hexadecimal to convert
     * @return Return a ACSII symbol that's represents the byte parameter
     */
    public static byte hexToASCII(int hex){
        // This is the inverse of ASCIIToHex, for example 11 plus 0x37 gives 0x42 ('B'). Values
        // outside 0 to 15 return 0xff.
        if(hex >= 0x00 && hex < 0x0A)
            return (byte) (hex + 0x30);
        else if(hex >= 0x0A && hex <= 0x0F )
            return (byte) (hex + 0x37);
        else return (byte) 0xff;
    }

}
