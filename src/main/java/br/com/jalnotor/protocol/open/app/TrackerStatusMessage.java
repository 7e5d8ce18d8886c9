/*
 * Carries a tracker status report of message type 0x24: event time, latitude, longitude, speed,
 * direction, altitude, GPS condition and a status word. getEnclosedData packs these big-endian and
 * decode reads them back in the same order, so the two sequences must change together. Each
 * composite field converts itself to and from a plain int or short through its own encode and
 * decode.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;
import br.com.jalnotor.protocol.open.util.DateTimeEvent;
import br.com.jalnotor.protocol.open.util.GpsCondition;
import br.com.jalnotor.protocol.open.util.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TrackerStatusMessage extends ApplicationMessage {

	public static final byte MTP_TST = (byte) 0x24;

	/**
	 * The composite fields start as empty objects so decode can fill them in place; the setters
	 * replace them with the caller's instance.
	 */
	private DateTimeEvent dateTimeEvent = new DateTimeEvent();
	private LatLng latitude = new LatLng();
	private LatLng longitude = new LatLng();
	private byte speed;
	private byte direction;
	private short altitude;
	private GpsCondition gpsCondition = new GpsCondition();
	private TrackerStatus status = new TrackerStatus();
	
	public TrackerStatusMessage() {
		super(MTP_TST);
	}

	public DateTimeEvent getDateTimeEvent() {
		return dateTimeEvent;
	}

	public void setDateTimeEvent(DateTimeEvent dateTimeEvent) {
		this.dateTimeEvent = dateTimeEvent;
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

	public byte getSpeedKnot() {
		return speed;
	}
	
	/**
	 * Returns the speed converted from knots by Converter.knotTokmh, or -1 when the byte is 0xff,
	 * the invalid marker; getSpeedKnot gives the raw byte instead.
	 */
	public int getSpeed() {
		if (speed != (byte)0xff)
			return Converter.knotTokmh(speed);
		else 
			return -1;
	}

	/**
	 * Because (byte)0xff and -1 are the same byte value, an invalid input is stored as the same
	 * 0xff marker that getSpeed tests.
	 */
	public void setSpeed(byte speed) {
		// Is invalid?
		if (speed == (byte)0xff)
			this.speed = -1;
		else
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

	public TrackerStatus getStatus() {
		return status;
	}

	public void setStatus(TrackerStatus status) {
		this.status = status;
	}

	/**
	 * Writes the fields in the fixed order decode reads them: 4 bytes each for time, latitude and
	 * longitude, 1 each for speed and direction, 2 for altitude, 4 for GPS condition and 2 for
	 * status, 22 bytes in all.
	 */
	@Override
	protected byte[] getEnclosedData() {
	   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	   DataOutputStream dataOut = new DataOutputStream(byteArrayOutputStream);
	   try {
		   dataOut.writeInt(dateTimeEvent.encode());
		   dataOut.writeInt(latitude.encode());
		   dataOut.writeInt(longitude.encode());
		   dataOut.write(speed);
		   dataOut.write(direction);
		   dataOut.writeShort(altitude);
		   dataOut.writeInt(gpsCondition.encode());
		   dataOut.writeShort(status.encode());
	   } catch (IOException ioException) {
		   System.out.println("error on convert to byte array");
	   }
	   return byteArrayOutputStream.toByteArray();
	}
	
	/**
	 * super.decode must run first; the body is then read through the superclass's getEnclosedData,
	 * not this class's override, which would encode the current fields instead.
	 */
	@Override
	public void decode(byte[] data) throws OpenDecodeException {
		super.decode(data);
		
		try {
			ByteBuffer bb = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
			dateTimeEvent.decode(bb.getInt());
			latitude.decode(bb.getInt());
			longitude.decode(bb.getInt());
			speed = bb.get();
			direction = bb.get();
			altitude = bb.getShort();
			gpsCondition.decode(bb.getInt());
			status.decode(bb.getShort());
		} catch (Exception e) {
			// A body shorter than 22 bytes ends in a buffer underflow, reported only as this
			// generic decode failure.
			throw new OpenDecodeException("failed to decode application message type tracker status");
		}
	}
		
	@Override
	public String toString() {
		// SPD shows the raw knot byte, not getSpeed's converted value.
		return	"SEQ: " + super.getSequence() + " " +
				"MTP: 0x" + Integer.toHexString(super.getMessageType()) + " " +
				"DTE: " + dateTimeEvent + " " + 
				"LAT: " + latitude + " " + 
				"LNG: " + longitude + " " +
				"SPD: " + speed + " " +
				"DIR: " + direction + " " +
				"ALT: " + altitude + " " +
				"GPC: {" + gpsCondition + "} " +
				"STS2: {" + status + "}";
	}
	
}
