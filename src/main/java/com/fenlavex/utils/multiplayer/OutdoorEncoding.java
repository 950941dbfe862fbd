/*
 * Converts outdoor-room multiplayer messages between int arrays and byte arrays, the room with the
 * most payload layouts. encodeMessage writes the type and subtype bytes, then packs shorts, single
 * bytes or ints according to the type. decodeMessage reverses each layout by fixed offsets, so
 * both methods must be changed together. All encoding goes through the static buf, which is
 * cleared at the start of each call.
 */
package com.fenlavex.utils.multiplayer;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.Tools;

public class OutdoorEncoding{
	
	/**
	 * Types whose payload is exactly two shorts from data[2] and data[3], giving 6-byte messages.
	 */
	static int[] TWO_SHORTS = new int[]{Multi.INITIAL_POSITION, Multi.STOP, Multi.STOP_VERTICALLY, Multi.START_SLIDING, 
		Multi.SKATEBOARD_INITIAL, Multi.JUMP, Multi.PLATFORM_ENTER, Multi.PLATFORM_EXIT};
	
	
	/**
	 * Shared by every encode call and cleared first, so results depend on calls not overlapping.
	 */
	static Array<Byte> buf = new Array<Byte>();
	
	
	/**
	 * data[0] is the type and data[1] the subtype; the rest is packed by type.
	 */
	public static byte[] encodeMessage(int... data){
		
		int type = data[0];
		
		buf.clear();
		
		buf.add((byte)type);
		
		if(data.length > 1){
			int subtype = data[1];
			buf.add((byte)subtype);
		}
		 
		
		if(Tools.arrayContainsValue(TWO_SHORTS, type)){
			
			byte[][] shorts = getEncodedShorts(2, 2, data);
			
			for(int i=0;i<shorts.length;i++){
				buf.addAll(new Byte[]{shorts[i][0], shorts[i][1]});
			}
			
		}else if(type == Multi.LADDER){
			// A ladder message holds two shorts at offsets 2-5 and then data[4] as one byte at
			// offset 6, 7 bytes in all.
			byte[][] shorts = getEncodedShorts(2, 2, data);
			
			for(int i=0;i<shorts.length;i++){
				buf.addAll(new Byte[]{shorts[i][0], shorts[i][1]});
			}
			
			buf.add((byte)data[4]);
		}else if(type == Multi.APPEARENCE_EXTRA){
			// Four bytes, then five ints of 4 bytes each, 26 bytes total.
			for(int i=2;i<6;i++){
				buf.add((byte)data[i]);
			}

			for(int i=6;i<11;i++){
				byte[] p = Tools.intToBytes(data[i]);
				buf.addAll(new Byte[]{p[0], p[1], p[2], p[3]});
			}
		}else if(type == Multi.TRAMPOLINE){
			// i counts output bytes and s input values: i=2,4,6 with s=2,3,4 writes three shorts,
			// making an 8-byte message.
			for(int i=2,s=2;i<8;i+=2, s++){
				byte[] b = Tools.shortToBytes((short) data[s]);
				buf.addAll(new Byte[]{b[0], b[1]});
			}
		}else if(type == Multi.ON_SKATEBOARD){
			// Four shorts from data[2..5] fill offsets 2-9, a 10-byte message.
			for(int i=2,s=2;i<10;i+=2, s++){
				byte[] b = Tools.shortToBytes((short) data[s]);
				buf.addAll(new Byte[]{b[0], b[1]});
			}
		}else if(type == Multi.BALL){
			// The ball id takes one byte at offset 2, so the shorts start at odd offset 3.
			buf.add((byte)data[2]);
			// i=3..13 step 2 with s=3..8 writes six shorts at offsets 3-14, a 15-byte message.
			for(int i=3,s=3;i<15;i+=2, s++){
				byte[] b = Tools.shortToBytes((short) data[s]);
				buf.addAll(new Byte[]{b[0], b[1]});
			}
		}else if(type == Multi.BALL_INITIAL){
			buf.add((byte)data[2]);
			// Four shorts from data[3..6] fill offsets 3-10, an 11-byte message.
			for(int i=3,s=3;i<11;i+=2, s++){
				byte[] b = Tools.shortToBytes((short) data[s]);
				buf.addAll(new Byte[]{b[0], b[1]});
			}
		}else{
			// Untyped messages are cast byte by byte, so any value outside -128..127 wraps.
			byte[] b = new byte[data.length];
			for(int i=0;i<data.length;i++){
				b[i] = (byte)data[i];
			}
			return b;
		}
		
		return Tools.toPrimitives(buf);
	}
	
	
	
	
	/**
	 * Each branch reads fixed offsets, so the input must be at least the length its type's layout
	 * produces.
	 */
	public static int[] decodeMessage(byte[] data){
		
		byte type = data[0];
		
		if(data.length == 1){
			return new int[]{type};
		}
		
		byte subtype = data[1];
		
		if(Tools.arrayContainsValue(TWO_SHORTS, type)){
			byte[] shortA = new byte[]{data[2], data[3]};
			byte[] shortB = new byte[]{data[4], data[5]};
			
			return new int[]{type, subtype, Tools.bytesToShort(shortA), Tools.bytesToShort(shortB)};
		}else if(type == Multi.LADDER){
			byte[] shortA = new byte[]{data[2], data[3]};
			byte[] shortB = new byte[]{data[4], data[5]};
			
			// The trailing byte at offset 6 is returned sign-extended, so the ladder value must
			// fit -128..127.
			return new int[]{type, subtype, Tools.bytesToShort(shortA), Tools.bytesToShort(shortB), data[6]};
		}else if(type == Multi.TRAMPOLINE){
			byte[] shortA = new byte[]{data[2], data[3]};
			byte[] shortB = new byte[]{data[4], data[5]};
			byte[] shortC = new byte[]{data[6], data[7]};
			
			return new int[]{type, subtype, Tools.bytesToShort(shortA), Tools.bytesToShort(shortB),
					Tools.bytesToShort(shortC)};
		}else if(type == Multi.APPEARENCE_EXTRA){
			int[] scores = new int[5];
			int index = 0;
			// Reads ints at offsets 6, 10, 14, 18 and 22.
			for(int i=6;i<26;i+=4){
				byte[] arr = new byte[]{data[i], data[i+1],
						data[i+2], data[i+3]};
				scores[index] = Tools.bytesToInt(arr);
				index++;
			}
			
			return new int[]{type, subtype, data[2], data[3], data[4], data[5],
					scores[0], scores[1], scores[2], scores[3], scores[4]};
		}else if(type == Multi.ON_SKATEBOARD){
			byte[] shortA = new byte[]{data[2], data[3]};
			byte[] shortB = new byte[]{data[4], data[5]};
			byte[] shortC = new byte[]{data[6], data[7]};
			byte[] shortD = new byte[]{data[8], data[9]};
			
			return new int[]{type, subtype, Tools.bytesToShort(shortA), Tools.bytesToShort(shortB),
					Tools.bytesToShort(shortC), Tools.bytesToShort(shortD)};
		}else if(type == Multi.BALL){
			int id_b = data[2];
			
			// Six shorts from offset 3 cover bytes 3-14, matching the BALL encoding.
			short[] balls = getDecodedShorts(data, 3, 6);
			
			return new int[]{type, subtype, id_b, balls[0],
					balls[1], balls[2], balls[3], balls[4],
					balls[5]};
		}else if(type == Multi.BALL_INITIAL){
			int id_b = data[2];
			
			// Four shorts from offset 3 cover bytes 3-10.
			short[] balls = getDecodedShorts(data, 3, 4);
			
			return new int[]{type, subtype, id_b, balls[0],
					balls[1], balls[2], balls[3]};
		}
		
		// Fallback for one-byte-per-value messages; each byte is sign-extended.
		int[] result = new int[data.length];
		
		for(int i=0;i<result.length;i++){
			result[i] = data[i];
		}
		
		return result;
		
	}
	
	
	/**
	 * Packs `shorts` values starting at data[offset], each cut to 16 bits by the (short) cast.
	 */
	static byte[][] getEncodedShorts(int offset, int shorts, int... data){
		byte[][] shortsArr = new byte[shorts][];
		
		for(int i=0;i<shortsArr.length;i++){
			shortsArr[i] = Tools.shortToBytes((short) data[i+offset]);
		}
		
		return shortsArr;
	}
	
	
	/**
	 * i advances two bytes per short and s one slot; shorts 6 at offset 3 reads bytes 3 to 14.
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
