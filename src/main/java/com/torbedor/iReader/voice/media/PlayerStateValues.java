/*
 * Extends PlayerState with one constant, STATE_CODE, fixed at 5.
 */
package com.torbedor.iReader.voice.media;

public class PlayerStateValues extends PlayerState
{
    public static final int STATE_CODE = 5;
}
