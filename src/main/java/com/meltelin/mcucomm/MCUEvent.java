/*
 * Holds one mcu report: business id plus length short values.
 */
package com.meltelin.mcucomm;

public class MCUEvent {
    public int businessid;
    public int length;
    public short[] values;
}
