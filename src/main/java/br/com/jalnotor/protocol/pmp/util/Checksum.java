package br.com.jalnotor.protocol.pmp.util;

/**
 * Class to calculate checksum on bytes array
 */
public class Checksum {

    /**
     * Method to calculate checksum
     * @param array Bytes to calcule checksum
     * @return Result of checksum
     */
    public static byte calculate(byte[] array){
        // The checksum is the XOR of all bytes, so an empty array gives 0x00, and byte order does
        // not change the result.
        byte sum = 0x00;
        for(int i = 0; i < array.length; i++){
            sum ^= array[i];
        }
        return sum;
    }

    /**
     * Method to compare the byte with the checksum in bytes array
     * @param array Bytes array
     * @param cs Checksum value to compare
     * @return True if the checksum is correct, else return false
     */
    public static boolean check(byte[] array, byte cs){
        boolean result = false;
        try {
            // A null array makes calculate throw NullPointerException, which is caught below, so
            // check returns false rather than throwing.
            if (calculate(array) == cs) {
                result = true;
            }
        }catch(NullPointerException npe){
            result = false;
        }
        return result;
    }
}
