/*
 * Travel modes for directions, each with a one-letter key.
 */
package com.pelrevio.android.parkeren.entity;

public enum DirectionModeEnum {
	WALKING("w"),DRIVING("d"),BICYCLING("b"),TRANSIT("r");

	public String key;
	DirectionModeEnum(String key){
		this.key = key;
	}
}
