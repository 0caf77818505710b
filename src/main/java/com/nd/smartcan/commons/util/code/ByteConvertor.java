/*
 * Converts between integers and little-endian byte arrays, where index 0 holds the least
 * significant byte, and between byte arrays and uppercase hex strings. The int, long and short
 * readers and writers use the same byte order, so a value written by intToBytes reads back through
 * bytesToInt. Readers that take an offset return -1 when fewer bytes than needed remain after it.
 * concatAll and copyBytes build or fill arrays from others.
 */
package com.nd.smartcan.commons.util.code;

public class ByteConvertor
{
    /**
     * byte数组转十六进制字符串
     * @param bytes
     * @return
     */
     public static String bytesToHexString(byte[] bytes)
     {  
        // Capacity is two hex characters per byte, the final length of the result.
        StringBuffer sb = new StringBuffer(bytes.length * 2);  
        //把字节数组转换成16机制字符串  
        for (int i = 0; i < bytes.length; i++)
        {  
            //如果bytes数组中某一个元素值小于0x10，转换成16进制表示时就不足两位数，所以需要处理  
            if((bytes[i]&0xff) < 0x10)
            {  
                sb.append("0");  
            }
            sb.append(Long.toString(bytes[i]&0xff, 16).toUpperCase());  
        }
        return sb.toString();  
    }
    
     /**
      * byte数组转int
      * @param b byte 数组
      * @return int型数
      */
     public static int bytesToInt(byte[] b) 
     {  
         // Reads the first four bytes, so arrays shorter than four give -1.
         return bytesToInt(b, 0);
     }
     
    /**
     * byte数组转long
     * @param b byte 数组
     * @return long型数
     */
     public static long bytesToLong(byte[] b) 
     {  
         return bytesToLong(b, 0);
     }

    /**
     * byte数组转short
     * @param b byte 数组
     * @return short
     */
     public static short bytesToShort(byte[] b)
     {
         return bytesToShort(b, 0);
     }
     
     /**
     * 多个byte[]合并
     * @param arrays 需要合并的数组
     * @return 合并后byte[]
      */
    public static byte[] concatAll(byte[] ... arrays) 
    {  
        int length = 0;
        // The first pass sums lengths so the result is allocated once, then the second pass copies
        // each array in argument order at the running offset.
        for(byte[] array : arrays)
        {  
            length += array.length;  
        }
  
        byte[] result = new byte[length];  
        int offset = 0;  
        for (byte[] array : arrays)
        {  
            System.arraycopy(array, 0, result, offset, array.length);  
            offset += array.length;  
        }
        return result;  
    }  
      
    /**
     * 将srcBytes内容 复制到destBytes
     * @param srcBytes 原数据
     * @param destBytes 目的地
     * @param from 原数据起始位置
     * @param length 复制长度
     */
    public static void copyBytes(byte[] srcBytes, byte[] destBytes, int from, int length)
    {
        // Writes into destBytes from index 0, not from 'from', and stops early once either the
        // source or the destination runs out, so a too-large length copies fewer bytes instead of
        // throwing.
        for (int i = 0; i < length; i++) 
        {
            if (from + i >= srcBytes.length)
            {
                break;
            }
            if (i >= destBytes.length)
            {
                    break;
            }
            destBytes[i] = srcBytes[from + i];
        }
    }
    
    /**
     * 16进制字符串转换为byte数组，若有0x需要去掉
     * @param data 16进制数据
     * @return
     */
    public static byte[] hexStringToBytes(String data)
    {
        // The odd-length check runs before the prefix is stripped, so "0x1" (length 3) returns
        // null while "0x12" continues.
        if (data.length() % 2 == 1)
        {
            return null;
        }

        // When "0x" is found, the first two characters are dropped, whatever position it was found
        // at.
        if (data.indexOf("0x") >= 0)
        {
            // 去掉0x
            data = data.substring(2, data.length());
        }
        byte[] result = new byte[data.length() / 2];

        for (int i = 0; i < data.length();)
        {
            // Each character pair is decoded as hex and byteValue keeps the low 8 bits, so "FF"
            // becomes 255 and is stored as -1.
            result[i / 2] = Integer.decode("0x" + data.substring(i, i + 2)).byteValue();
            i += 2;
        }

        return result;
    }
    
    
    /**
     * byte转int
     * @param b byte数组
     * @param offset 偏移量
     * @return int型数
     */
    public static int bytesToInt(byte[] b, int offset) 
    {
        // -1 is returned when fewer than four bytes remain after offset.
        if( (offset+4) > b.length)
        {
            return -1;
        }
        int value = 0;
        // 由低位到高位
        for (int i = 0; i < 4; i++)
        {  
            int shift = i * 8;  
            // Little-endian accumulation, e.g. bytes {0x01, 0x02, 0x00, 0x00} give 1 + (2 << 8) =
            // 513.
            value +=(b[i + offset] & 0xFF) << shift;// 往高位游  
        }
        return value;  
    }
    
    /**
     * byte 转long
     * @param b
     * @return
     */
    public static long bytesToLong(byte[] b, int offset) 
    {  
        if( (offset+8) > b.length)
        {
            return -1;
        }
        // Each byte is masked and widened to long before shifting, so shifts of 32 and more keep
        // their bits and no sign bits spread.
        return (long)(b[0+offset]&0xff)  
             | (long)(b[1+offset]&0xff) << 8   
             | (long)(b[2+offset]&0xff) << 16  
             | (long)(b[3+offset]&0xff) << 24  
             | (long)(b[4+offset]&0xff) << 32  
             | (long)(b[5+offset]&0xff) << 40  
             | (long)(b[6+offset]&0xff) << 48  
             | (long)(b[7+offset]&0xff) << 56;  
    }  
    
    /**
     * byte转short
     * @param b byte 
     * @param offset 偏移量
     * @return short
     */
    public static short bytesToShort(byte[] b, int offset)
    {
        if( (offset+2) > b.length)
        {
            return -1;
        }
       // e.g. {0xFF, 0x7F} gives 0x7FFF = 32767, while {0x00, 0x80} gives 0x8000, which the short
       // cast makes -32768.
       short value =(short) ((b[0+offset]&0xff)
                | ((b[1+offset]&0xff)<<8));  
       return value;
    }
    
    /**
     * int 转byte
     * @param value int值
     * @return byte数组
     */
    public static byte[] intToBytes(int value) 
    {
        byte[] refs = new byte[4];
        // Inverse of bytesToInt: 513 becomes {0x01, 0x02, 0x00, 0x00}.
        refs[3]=(byte) ((value>>24)&0xFF);
        refs[2]=(byte) ((value>>16)&0xFF);
        refs[1]=(byte) ((value>>8)&0xFF);
        refs[0]=(byte) ((value)&0xFF);
        return refs;
    }
    
    /**
     * long 转 byte[]
     * @param value long值
     * @return byte数组
     */
    public static byte[] longToBytes(long value) 
    {
        byte[] refs = new byte[8];
        // Same low-byte-first order that bytesToLong reads back.
        refs[0] = (byte)(value & 0xffL);
        refs[1]= (byte)((value>>8) &0xFFL);
        refs[2]=(byte)((value>>16)&0xFFL);
        refs[3]=(byte)((value>>24)&0xFFL);
        refs[4]=(byte)((value>>32)&0xFFL);
        refs[5]=(byte)((value>>40)&0xFFL);
        refs[6]=(byte)((value>>48)&0xFFL);
        refs[7]=(byte)((value>>56)&0xFFL);
        return refs;
    }
    
    /**
     * short 转 byte[] 
     * @param value 
     * @return
     */
    public static byte[] shortToBytes(short value) 
    {
        byte[] b = new byte[2];
        // The short is sign-extended to int before the shift and the mask keeps only 8 bits, e.g.
        // -2 (0xFFFE) becomes {0xFE, 0xFF}.
        b[1] = (byte)((value >>> 8) & 0xFF);
        b[0] = (byte)(value & 0xFF);
        return b;
    }
}
