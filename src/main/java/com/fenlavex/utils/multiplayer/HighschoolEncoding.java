/*
 * Converts high-school room multiplayer messages between int arrays and byte arrays. It follows
 * the same scheme as the other encodings: a type byte and a subtype byte, then a type-specific
 * payload, with decodeMessage undoing exactly what encodeMessage writes. The static buf is shared
 * by all encode calls and is cleared at the start of each one.
 */
package com.fenlavex.utils.multiplayer;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.Tools;

public class HighschoolEncoding{
	
	/**
	 * Types sent as two shorts taken from data[2] and data[3]; this set differs from the FunRun
	 * one.
	 */
	static int[] TWO_SHORTS = new int[]{Multi.INITIAL_POSITION, Multi.STOP, Multi.STOP_VERTICALLY, 
		Multi.JUMP};
	
	
	/**
	 * Shared scratch buffer; a second encode overwrites what the first one wrote.
	 */
	static Array<Byte> buf = new Array<Byte>();
	
	
	public static byte[] encodeMessage(int... data){
		
		int type = data[0];
		
		buf.clear();
		
		buf.add((byte)type);
		
		if(data.length > 1){
			int subtype = data[1];
			buf.add((byte)subtype);
		}
		 
		
		// Any type not matched by the branches below falls through to the plain one-byte-per-value
		// path.
		if(Tools.arrayContainsValue(TWO_SHORTS, type)){
			
			byte[][] shorts = getEncodedShorts(2, 2, data);
			
			for(int i=0;i<shorts.length;i++){
				buf.addAll(new Byte[]{shorts[i][0], shorts[i][1]});
			}
			
		}else if(type == Multi.HS_CUPCAKE_THROW){
			// The cupcake layout is one byte from data[2] at offset 2, then shorts from data[3..5]
			// at offsets 3-8, 9 bytes in all.
			buf.add((byte)data[2]);
			byte[][] shorts = getEncodedShorts(3, 3, data);
			
			for(int i=0;i<shorts.length;i++){
				buf.addAll(new Byte[]{shorts[i][0], shorts[i][1]});
			}
			
		}else if(type == Multi.APPEARENCE_EXTRA){
			// Same 26-byte appearance layout as the other encodings: four bytes, then five 4-byte
			// ints.
			for(int i=2;i<6;i++){
				buf.add((byte)data[i]);
			}

			for(int i=6;i<11;i++){
				byte[] p = Tools.intToBytes(data[i]);
				buf.addAll(new Byte[]{p[0], p[1], p[2], p[3]});
			}
		}else{
			// Returns directly without using buf; each value is cast to a byte, so 300 would
			// arrive as 44.
			byte[] b = new byte[data.length];
			for(int i=0;i<data.length;i++){
				b[i] = (byte)data[i];
			}
			return b;
		}
		
		return Tools.toPrimitives(buf);
	}
	
	
	
	
	public static int[] decodeMessage(byte[] data){
		
		byte type = data[0];
		
		// A lone type byte decodes to a one-element array and skips reading a subtype.
		if(data.length == 1){
			return new int[]{type};
		}
		
		byte subtype = data[1];
		
		if(Tools.arrayContainsValue(TWO_SHORTS, type)){
			byte[] shortA = new byte[]{data[2], data[3]};
			byte[] shortB = new byte[]{data[4], data[5]};
			
			return new int[]{type, subtype, Tools.bytesToShort(shortA), Tools.bytesToShort(shortB)};
		}else if(type == Multi.HS_CUPCAKE_THROW){
			// The id stays a signed byte here, so an id above 127 decodes negative.
			byte id_t = data[2];
			byte[] shortA = new byte[]{data[3], data[4]};
			byte[] shortB = new byte[]{data[5], data[6]};
			byte[] shortC = new byte[]{data[7], data[8]};
			
			return new int[]{type, subtype, id_t, Tools.bytesToShort(shortA), Tools.bytesToShort(shortB),
					Tools.bytesToShort(shortC)};
		}else if(type == Multi.APPEARENCE_EXTRA){
			int[] scores = new int[5];
			int index = 0;
			// Offsets 6 to 25 hold the five ints, 4 bytes each.
			for(int i=6;i<26;i+=4){
				byte[] arr = new byte[]{data[i], data[i+1],
						data[i+2], data[i+3]};
				scores[index] = Tools.bytesToInt(arr);
				index++;
			}
			
			return new int[]{type, subtype, data[2], data[3], data[4], data[5],
					scores[0], scores[1], scores[2], scores[3], scores[4]};
		}
		
		int[] result = new int[data.length];
		
		for(int i=0;i<result.length;i++){
			result[i] = data[i];
		}
		
		return result;
		
	}
	
	
	/**
	 * Each value is narrowed with (short) before conversion, keeping only its low 16 bits.
	 */
	static byte[][] getEncodedShorts(int offset, int shorts, int... data){
		byte[][] shortsArr = new byte[shorts][];
		
		for(int i=0;i<shortsArr.length;i++){
			shortsArr[i] = Tools.shortToBytes((short) data[i+offset]);
		}
		
		return shortsArr;
	}
	
	
	/**
	 * Decodes `shorts` consecutive 2-byte values starting at offset.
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
