/*
 * Converts FunRun multiplayer messages between int arrays and compact byte arrays. encodeMessage
 * always writes the type and, if present, the subtype as one byte each, then lays out the
 * remaining values in a format chosen by the type. decodeMessage reads the same formats back, so a
 * layout change must be made in both methods together. Encoding builds its bytes in the shared
 * static buf, which is cleared at the start of each call.
 */
package com.fenlavex.utils.multiplayer;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.Tools;

public class FunRunEncoding{
	
	/**
	 * Types whose payload is two values, data[2] and data[3], each sent as a 2-byte short, giving
	 * 6-byte messages.
	 */
	static int[] TWO_SHORTS = new int[]{Multi.INITIAL_POSITION, Multi.FUNRUN_LEFT, Multi.FUNRUN_RIGHT, Multi.JUMP,
		Multi.FUNRUN_STOP, Multi.FUNRUN_SHOW_CLOUD};
	
	
	/**
	 * Scratch buffer reused by every encodeMessage call, so its contents only hold until the next
	 * encode.
	 */
	static Array<Byte> buf = new Array<Byte>();
	
	
	/**
	 * Expects data[0] to be the type and data[1] the subtype; the type decides how the rest is
	 * packed.
	 */
	public static byte[] encodeMessage(int... data){
		
		int type = data[0];
		
		buf.clear();
		
		buf.add((byte)type);
		
		if(data.length > 1){
			int subtype = data[1];
			buf.add((byte)subtype);
		}
		 
		
		// Values are narrowed with a (short) cast, so 70000 would arrive as 4464; payloads must
		// stay within -32768..32767.
		if(Tools.arrayContainsValue(TWO_SHORTS, type)){
			
			byte[][] shorts = getEncodedShorts(2, 2, data);
			
			for(int i=0;i<shorts.length;i++){
				buf.addAll(new Byte[]{shorts[i][0], shorts[i][1]});
			}
			
		}else if(type == Multi.FUNRUN_SPRING){
			
			
			// A spring carries three shorts from data[2..4], written at offsets 2-7 for an 8-byte
			// message.
			byte[][] shorts = getEncodedShorts(2, 3, data);
			
			for(int i=0;i<shorts.length;i++){
				buf.addAll(new Byte[]{shorts[i][0], shorts[i][1]});
			}
			
		}else if(type == Multi.APPEARENCE_EXTRA){
			// Four single bytes from data[2..5] go to offsets 2-5, then five ints from data[6..10]
			// take 4 bytes each at offsets 6-25, 26 bytes in all.
			for(int i=2;i<6;i++){
				buf.add((byte)data[i]);
			}

			for(int i=6;i<11;i++){
				byte[] p = Tools.intToBytes(data[i]);
				buf.addAll(new Byte[]{p[0], p[1], p[2], p[3]});
			}
		}else{
			// Other types bypass buf and cast every int to one byte, so values outside -128..127
			// wrap, e.g. 200 becomes -56.
			byte[] b = new byte[data.length];
			for(int i=0;i<data.length;i++){
				b[i] = (byte)data[i];
			}
			return b;
		}
		
		return Tools.toPrimitives(buf);
	}
	
	
	
	
	/**
	 * The array must be at least as long as the layout encodeMessage used for its type, or
	 * indexing throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] decodeMessage(byte[] data){
		
		byte type = data[0];
		
		if(data.length == 1){
			return new int[]{type};
		}
		
		byte subtype = data[1];
		
		// The signed type byte is widened to int; this matches the constants because every one of
		// them is below 128.
		if(Tools.arrayContainsValue(TWO_SHORTS, type)){
			byte[] shortA = new byte[]{data[2], data[3]};
			byte[] shortB = new byte[]{data[4], data[5]};
			
			return new int[]{type, subtype, Tools.bytesToShort(shortA), Tools.bytesToShort(shortB)};
		}else if(type == Multi.FUNRUN_SPRING){
			byte[] shortA = new byte[]{data[2], data[3]};
			byte[] shortB = new byte[]{data[4], data[5]};
			byte[] shortC = new byte[]{data[6], data[7]};
			
			return new int[]{type, subtype, Tools.bytesToShort(shortA), Tools.bytesToShort(shortB),
					Tools.bytesToShort(shortC)};
		}else if(type == Multi.APPEARENCE_EXTRA){
			int[] scores = new int[5];
			int index = 0;
			// i takes 6, 10, 14, 18 and 22, reading the five 4-byte ints in order.
			for(int i=6;i<26;i+=4){
				byte[] arr = new byte[]{data[i], data[i+1],
						data[i+2], data[i+3]};
				scores[index] = Tools.bytesToInt(arr);
				index++;
			}
			
			return new int[]{type, subtype, data[2], data[3], data[4], data[5],
					scores[0], scores[1], scores[2], scores[3], scores[4]};
		}
		
		// Fallback mirrors the one-byte-per-value encoding, sign-extending each byte back to int.
		int[] result = new int[data.length];
		
		for(int i=0;i<result.length;i++){
			result[i] = data[i];
		}
		
		return result;
		
	}
	
	
	/**
	 * Converts `shorts` consecutive values starting at data[offset]; offset 2 with shorts 3 reads
	 * data[2], data[3] and data[4].
	 */
	static byte[][] getEncodedShorts(int offset, int shorts, int... data){
		byte[][] shortsArr = new byte[shorts][];
		
		for(int i=0;i<shortsArr.length;i++){
			shortsArr[i] = Tools.shortToBytes((short) data[i+offset]);
		}
		
		return shortsArr;
	}
	
	
	/**
	 * Reads shorts*2 bytes starting at offset; i is the byte position and s the index in the
	 * result.
	 */
	static short[] getDecodedShorts(byte[] data, int offset, int shorts){
		int i=0; int s=0;
		short[] result = new short[shorts];
		while(i<shorts*2){
			byte[] a = new byte[2];
			a[0] = data[offset+i];
			a[1] = data[offset+i+1];
			result[s] = Tools.bytesToShort(a);
			i+=2;
			s++;
		}
		return result;
	}
	
	
}
