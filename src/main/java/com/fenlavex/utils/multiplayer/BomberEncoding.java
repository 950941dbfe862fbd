package com.fenlavex.utils.multiplayer;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.Tools;

public class BomberEncoding{
	
	/**
	 * Types whose payload is two shorts from data[2] and data[3]: a player's position, whose x
	 * (up to 625) does not fit a byte. This list is checked first in both directions.
	 */
	static int[] TWO_SHORTS = new int[]{Multi.POSITION};
	
	
	/**
	 * This buffer is shared by every encodeMessage call and is cleared at the start of each one.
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
		
		
		// These layouts need the subtype and every field: POSITION comes to 6 bytes and
		// SET_PLAYER_SPEED to 4.
		if(Tools.arrayContainsValue(TWO_SHORTS, type)){
			
			byte[][] shorts = getEncodedShorts(2, 2, data);
			
			for(int i=0;i<shorts.length;i++){
				buf.addAll(new Byte[]{shorts[i][0], shorts[i][1]});
			}
			
		}else if(type == Multi.SET_PLAYER_SPEED){
			// A speed (50, 110 or 170) goes as one short, since 170 does not fit a signed byte.
			byte[][] shorts = getEncodedShorts(2, 1, data);
			
			buf.addAll(new Byte[]{shorts[0][0], shorts[0][1]});
		}else{
			// Other types go out one byte per value: tiles, indices, powerups and name characters
			// all lie in -128..127.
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
		
		// A lone type byte has no subtype to read.
		if(data.length == 1){
			return new int[]{type};
		}
		
		byte subtype = data[1];
		
		if(Tools.arrayContainsValue(TWO_SHORTS, type)){
			byte[] shortA = new byte[]{data[2], data[3]};
			byte[] shortB = new byte[]{data[4], data[5]};
			
			return new int[]{type, subtype, Tools.bytesToShort(shortA), Tools.bytesToShort(shortB)};
		}else if(type == Multi.SET_PLAYER_SPEED){
			byte[] shortA = new byte[]{data[2], data[3]};
			
			return new int[]{type, subtype, Tools.bytesToShort(shortA)};
		}
		
		int[] result = new int[data.length];
		
		for(int i=0;i<result.length;i++){
			result[i] = data[i];
		}
		
		return result;
		
	}
	
	
	static byte[][] getEncodedShorts(int offset, int shorts, int... data){
		byte[][] shortsArr = new byte[shorts][];
		
		for(int i=0;i<shortsArr.length;i++){
			shortsArr[i] = Tools.shortToBytes((short) data[i+offset]);
		}
		
		return shortsArr;
	}
	
	
}
