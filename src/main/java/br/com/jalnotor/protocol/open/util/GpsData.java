/*
 * Holds one GPS fix (time, latitude, longitude, speed, direction, altitude and a condition word)
 * and converts it to and from a 20-byte big-endian record. decode reads the fields in the same
 * order that encode writes them: 4 bytes of time, 4 of latitude, 4 of longitude, one byte each for
 * speed and direction, 2 of altitude and 4 of condition. The time, coordinate and condition
 * objects pack their own bits through decode(int) and encode(), and this class only places their
 * ints in the stream.
 */
package br.com.jalnotor.protocol.open.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpsData {

	private LatLng latitude;
	private LatLng longitude;
	private DateTimeEvent dateTime;
	private byte speed;
	private byte direction;
	private short altitude;
	private GpsCondition gpsCondition;

	/**
	 * Creates each sub-object up front so that encode and toString can run on a new instance
	 * without a null field.
	 */
	public GpsData() {
		latitude = new LatLng();
		longitude = new LatLng();
		dateTime = new DateTimeEvent();
		speed = 0;
		direction = 0;
		altitude = 0;
		gpsCondition = new GpsCondition();
	}

	public boolean decode(byte[] data) {
		// A null buffer or one shorter than 20 bytes is rejected before any field changes and
		// false is returned; true means every field was read. Any other failure also returns
		// false, and fields read before it keep their new values and the rest their old ones.
		if (data == null || data.length < 20) {
			return false;
		}
		try {
			// Reading starts at offset 0, and bytes past the twentieth are ignored, so a longer
			// buffer is accepted.
			ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
			// The read order here must match the write order in encode; swapping any two fields
			// would shift every field after them.
			getDate().decode(buf.getInt());
			getLatitude().decode(buf.getInt());
			getLongitude().decode(buf.getInt());
			setSpeed(buf.get());
			setDirection(buf.get());
			setAltitude(buf.getShort());
			getGpsCondition().decode(buf.getInt());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public byte[] encode() {
		byte[] ret = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// DataOutputStream always writes big-endian, which matches the ByteBuffer order in
			// decode.
			dos.writeInt(dateTime.encode());
			dos.writeInt(latitude.encode());
			dos.writeInt(longitude.encode());
			dos.writeByte(speed);
			dos.writeByte(direction);
			dos.writeShort(altitude);
			dos.writeInt(gpsCondition.encode());
		} catch (IOException e) {
			// Even on this path the bytes written so far are still returned below.
			System.out.println("error on convert to byte array");
		}
		ret = baos.toByteArray();
		return ret;
	}

	public LatLng getLatitude() {
		return latitude;
	}

	public void setLatitude(LatLng latitude) {
		this.latitude = latitude;
	}

	public LatLng getLongitude() {
		return longitude;
	}

	public void setLongitude(LatLng longitude) {
		this.longitude = longitude;
	}

	public DateTimeEvent getDate() {
		return dateTime;
	}

	public void setDate(DateTimeEvent date) {
		this.dateTime = date;
	}

	public byte getSpeed() {
		return speed;
	}

	public void setSpeed(byte speed) {
		this.speed = speed;
	}

	public byte getDirection() {
		return direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public short getAltitude() {
		return altitude;
	}

	public void setAltitude(short altitude) {
		this.altitude = altitude;
	}

	public GpsCondition getGpsCondition() {
		return gpsCondition;
	}

	public void setGpsCondition(GpsCondition gpsCondition) {
		this.gpsCondition = gpsCondition;
	}

	@Override
	public String toString() {
		// Coordinates are printed as signed decimal degrees through toFloat, not as degrees,
		// minutes and seconds.
		return "Date: " + getDate().toString() + " LAT: " + latitude.toFloat() + " LNG: " + longitude.toFloat() + " SPD: " + speed + " DIR: " + direction + " ALT: " + altitude + " GPC: {" + gpsCondition + "}";
	}

}
