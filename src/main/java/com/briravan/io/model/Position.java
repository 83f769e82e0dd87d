/*
 * Data holder for one tracked position of a car, with coordinates, speed, direction, status, GPS
 * time text and address.
 */
package com.briravan.io.model;

public class Position {
    public Long positionID;
    public int carID;
    public Double la;
    public Double lo;
    public int speed;
    public int direction;
    public String status;
    public String gpsTime_str;
    public int pointed;
    public String address;
}
