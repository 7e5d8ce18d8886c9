/*
 * Wraps one telemetry variable, identified by a short index, and turns its raw bytes into readable
 * text. The Type enum is a table that maps each index to a byte length, a display name and a unit
 * marker. Constructors look up the Type for the index and size the data buffer from it or from the
 * caller. stringValue picks a decoding from the unit marker: positive values scale the integer
 * reading, -125 and -40 subtract an offset, and -1 hands off to a decoder for that index.
 * MalfunctionStatus splits a two-byte status word into separate flags.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.util.DateTimeEvent;
import br.com.jalnotor.protocol.open.util.GpsData;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class CanVar extends OpenVar {
	
	
	/**
	 * Resolved from the index through Type.valueOf, so an index missing from the table gives
	 * CAN_VAR_UNKNOWN rather than null.
	 */
	private Type type;
	
	/**
	 * Set only by the two constructors that take a length; the other constructors leave it at the
	 * Java default.
	 */
	private boolean dataAvailable;
	
	public void setType(Type type){
		this.type = type;
	}
	public Type getType(){
		return type;
	}
	/**
	 * A length of 0 marks the variable as having no data. Any other length marks it as available,
	 * and only a non-negative length gets a zeroed buffer of that size.
	 */
	public CanVar(short var, int dataLength){
		super(var);
		this.dataLength = dataLength;
		this.type = Type.valueOf(var);
	
		if(this.dataLength == 0){
			this.dataAvailable = false;
		}else{
			this.dataAvailable = true;
			// Negative lengths such as -1 belong to variable-length types, for example
			// CAN_VAR_AXLE_WEIGHT, so no buffer can be sized here.
			if(dataLength >= 0)
			this.data = new byte[dataLength];	
		}
	}
	
	/**
	 * Unlike the copying constructor, this one stores the caller's array reference as it is, so
	 * later changes to that array are seen by this variable.
	 */
	public CanVar(short var, int dataLength, byte[] data){
		super(var);
		this.dataLength = dataLength;
		this.type = Type.valueOf(var);
		// Both 0 and 65535 count as no data, and in either case the given array is dropped and
		// data is set to null.
		if(this.dataLength == 0 || this.dataLength == 65535){
			this.dataAvailable= false;
			this.data = null;
		}else{
			this.dataAvailable= true;
			this.data = data;
		}
	}
	
	/**
	 * Takes the name and byte length from the Type table entry. An unknown index gets
	 * CAN_VAR_UNKNOWN, whose length 0 yields an empty buffer.
	 */
	public CanVar(short var) {
		super(var);
		this.type = Type.valueOf(var);
		this.setName(Type.valueOf(var).getName());
		
		// If the table length is -1, as for CAN_VAR_VEHICLE_ID, data stays unallocated.
		this.dataLength = Type.valueOf(var).getDataLength();
		if(this.dataLength>=0)
		this.data = new byte[this.dataLength];
	}
	/**
	 * Delegates to the (index, length) constructor, so a Type with length 0 is marked as having no
	 * data. The name is then set from the table.
	 */
	public CanVar(Type type) {
		this(type.getIndex(),type.getDataLength());
		this.setName(Type.valueOf(this.index).getName());
		this.type = type;
	}
	
	/**
	 * The value is copied, so later changes to the caller's array do not reach this variable.
	 */
	public CanVar(short var, byte[] value) {
		super(var);
		this.data = Arrays.copyOf(value, value.length);
		this.dataLength = value.length;
		this.type = Type.valueOf(var);
		this.setName(Type.valueOf(var).getName());
		
	}

	
	/**
	 * Prints the index and the data read as one signed big-endian integer. For example, bytes 0x01
	 * 0x00 give "256" and the single byte 0xFF gives "-1".
	 */
	public String toString(){
		String dataDesc = "";
		if(this.dataLength == 0 || this.data == null){
			dataDesc = "NULL";
		}else{
			
			try{
				// BigInteger reads the array as two's complement. A zero-length array makes it
				// throw NumberFormatException, which is caught here and turned into empty text.
				dataDesc = new BigInteger(this.data).toString();
			}catch(NumberFormatException e){
				dataDesc = "";
			}
		}
		return "ID: "+index+"|DATA: "+dataDesc;
	}
	
	

	/**
	 * Each constant holds an index, a byte length (-1 when the length varies), a display name and
	 * a unit. In stringValue a positive unit is a scale factor, -125 and -40 are offsets, -1
	 * selects a decoder for that index, and 0 gives empty text.
	 */
	public enum Type {

		
		//CAN VARS
		CAN_VAR_BATTERY_VOLTAGE((short)4,2,"battery voltage", 1),
		/**
		 * The short casts all fit, because every index in the table is below 32767.
		 */
		CAN_VAR_PROTOCOL((short) 4096,1,"can protocol version", -1),
		CAN_VAR_TACSPEED((short) 4097,2,"Tachograph vehicle speed", 0.00390625f),
		CAN_VAR_SPEED((short) 4098,2,"Wheel based speed Vehicle speed sensor", 0.00390625f),
		CAN_VAR_RPM((short) 4099,2,"Engine speed, Engine RPM", 0.25f),
		CAN_VAR_DISTANCE((short) 4100,4,"High resolution total vehicle distance", 1),
		CAN_VAR_ENGINE_TOTAL_HOURS((short) 4101,4,"Engine total hours of operation", 0.05f),
		CAN_VAR_FUEL_LEVEL((short) 4102,3,"Fuel level", -1),
		CAN_VAR_INSTANT_FUEL_ECO((short) 4103,2,"Instantaneous fuel economy", 0.001953125f),
		CAN_VAR_TOTAL_FUEL_USED((short) 4104,4,"Engine total fuel used", 0.5f),
		CAN_VAR_FUEL_RATE((short) 4105,2,"Fuel rate", 0.05f),
		CAN_VAR_ENGINE_COOLANT_TEMP((short) 4106,1,"Engine coolant temperature", -40),
		CAN_VAR_ENGINE_OIL_TEMP((short) 4107,1,"Engine oil temperature", -40),
		CAN_VAR_INTAKE_AIR_TEMP((short) 4108,1,"Intake air temperature", -40),
		CAN_VAR_AMBIENT_AIR_TEMP((short) 4109,1,"Ambient air temperature", -40),	
		CAN_VAR_PERCENT_TORQUE_DEMANDED((short) 4110,1,"Engine percent load at current speed Driver’s demand engine – percent torque", 1),
		CAN_VAR_PERCENT_TORQUE((short) 4111,1,"Actual engine percent torque", -125),
		CAN_VAR_RETARDER_PERCENT_TORQUE((short) 4112,1,"Actual retarder – percent torque", -125),
		CAN_VAR_RETARDER_TORQUE_MODE((short) 4113,1,"Retarder torque mode", 1),
		CAN_VAR_THROTTLE((short)4114,1,"Accelerator pedal position", 0.39215687f),
		CAN_VAR_SERVICE_BRAKE((short) 4115,2,"Service Brake Air pressure circuit 1/2", -1),
		CAN_VAR_DIESEL_EXH_FLID_TANK((short) 4116,1,"After treatment 1 Diesel Exhaust Fluid Tank 1 Level", 0.4f),
		CAN_VAR_CC_PTO_CLU_BRA_AUX((short) 4117,2,"Cruise control active, PTO state, Clutch switch and Brake switch Auxiliary Input Status", -1),
		CAN_VAR_TELLTALE_STATUS((short) 4118,60,"Telltale Status",-1),
		CAN_VAR_TOTAL_VEHICLE_WEIGHT((short) 4119,2,"Gross Combination Vehicle Weight",10),
		CAN_VAR_AXLE_WEIGHT((short) 4120,-1,"Axle Weight",-1),
		CAN_VAR_SERVICE_DIST((short) 4121,2,"Service Distance",-1),
		CAN_VAR_VEHICLE_ID((short) 4122,-1,"Vehicle identification Number",-1),
		CAN_VAR_DRIVER_ID((short) 4123,-1,"Driver 1/2 identification",-1),
		CAN_VAR_DRIVER_STATUS((short) 4124,4,"Driver 1/2 working State, Driver 1/2 card, Driver 1/2 time related states",-1),
		CAN_VAR_VEHICLE_OVER_SPEED((short) 4125,1,"Vehicle overspeed",-1),
		CAN_VAR_SYS_EVENT((short) 4126,1,"System Event",-1),
		CAN_VAR_SW_VERSION((short) 4127,4,"CAN Sw-version supported",-1),
		CAN_VAR_DISTANCE_MIL((short) 4128,2,"Distance travelled while MIL is activated",1),
		CAN_VAR_TIME_MIL((short) 4129,2,"Minutes run by the engine while MIL activated",1),
		CAN_VAR_CURRENT_GEAR((short) 4130,1,"Current Gear",1),
		CAN_VAR_ENGINE_OIL_PRESSURE((short) 4131,1,"Oil Pressure",4),
		CAN_VAR_BOOST_PRESSURE((short) 4132,1,"Boost Pressure",2),
		CAN_VAR_PARTIAL_DISTANCE((short) 4133,4,"High resolution vehicle distance", 1),
		CAN_VAR_ENGINE_ELAPSED_TIME((short) 4134,4,"Engine hours of operation", 0.05f),
		CAN_VAR_DISTANCE_SINCE_LP((short) 4135,4,"Engine hours of operation", 1),
		CAN_VAR_CAN_ERROR_STATUS((short) 4196,-1,"CAN Error status", -1),
		CAN_VAR_EXT_DISTANCE((short) 4136,4,"High resolution total vehicle distance", 5),
		
		//OPEN_VARS
		
		OPEN_VAR_CURRENT_DATE( (short) 13,4, "OPEN_VAR_CURRENT_DATE", -1),
		
		OPEN_VAR_GPS_STATUS( (short) 20,1, "OPEN_VAR_GPS_STATUS", 0),
		
		OPEN_VAR_GPS_SPEED( (short) 24,2, "OPEN_VAR_GPS_SPEED", 0.00390625f),
		
		OPEN_VAR_IGNITION_STATUS( (short) 27,1, "OPEN_VAR_IGNITION_STATUS", 0),
		
		OPEN_VAR_MOTION_STATUS( (short) 32,1, "OPEN_VAR_MOTION_STATUS", 0),
		
		OPEN_VAR_MSG_BUFFER_STATUS( (short) 33,1, "OPEN_VAR_MSG_BUFFER_STATUS", 0),
		
		OPEN_VAR_GPS_INFO( (short) 34,20, "OPEN_VAR_GPS_INFO", -1),
		
		OPEN_VAR_MALFUNCTION_STATUS( (short) 35,2, "OPEN_VAR_MALFUNCTION_STATUS", 0),
		
		OPEN_VAR_MALFUNCTION_ACCUMULATED_TIME_GPS( (short) 36,4, "OPEN_VAR_MALFUNCTION_ACCUMULATED_TIME_GPS", 1),
		
		OPEN_VAR_MALFUNCTION_ACCUMULATED_TIME_CAN( (short) 37,4, "OPEN_VAR_MALFUNCTION_ACCUMULATED_TIME_CAN", 1),
		
		OPEN_VAR_GPS_INFO_SOURCE( (short) 38,1, "OPEN_VAR_GPS_INFO_SOURCE", 1),
		
		/**
		 * Fallback returned by valueOf for any index not in the table. Its length of 0 means the
		 * variable carries no data.
		 */
		CAN_VAR_UNKNOWN((short) 0,0,"-", 0);

		 private short index;
		 private int dataLength;
		 private String name;
		 /**
		  * Stored as a float, so exact marker values such as -40 and -125 compare equal in
		  * stringValue.
		  */
		 private float unit;

		 
		 private Type(short index, int dataLength, String name, float unit){
			 this.index = index;
			 this.dataLength = dataLength;
			 this.name =  name;
			 this.unit = unit;
		 }
		 
		public short getIndex() {
			return index;
		}

		public int getDataLength() {
			return dataLength;
		}
		public String getName(){
			return this.name;
		}
		public float getUnit() {
			return unit;
		}
		/**
		 * A linear scan over all constants that returns the first index match. There are no
		 * duplicate indices, so the result is unique, and an unmatched index gives
		 * CAN_VAR_UNKNOWN.
		 */
		public static Type valueOf(short index) {//Retornar o enum pelo code
			
			for(Type v : values()){
				if(index == v.index){
					return  v;
				}
			}
			return CAN_VAR_UNKNOWN;
	    }
	    
	};
	

	 /**Index*/
	public static final short CAN_VAR_INDEX_BATTERY_VOLTAGE 		= 4;
	/**
	 * These mirror the indices in the Type table. They are compile-time short constants, so
	 * stringValue can use them as case labels when it switches on getIndex.
	 */
	public static final short CAN_VAR_INDEX_TACSPEED				= 4097;
	public static final short CAN_VAR_INDEX_SPEED					= 4098;
	public static final short CAN_VAR_INDEX_RPM						= 4099;
	public static final short CAN_VAR_INDEX_DISTANCE				= 4100;
	public static final short CAN_VAR_INDEX_ENGINE_TOTAL_HOURS		= 4101;
	public static final short CAN_VAR_INDEX_FUEL_LEVEL				= 4102;
	public static final short CAN_VAR_INDEX_INSTANT_FUEL_ECO		= 4103;
	public static final short CAN_VAR_INDEX_TOTAL_FUEL_USED			= 4104;
	public static final short CAN_VAR_INDEX_FUEL_RATE				= 4105;
	public static final short CAN_VAR_INDEX_ENGINE_COOLANT_TEMP		= 4106;
	public static final short CAN_VAR_INDEX_ENGINE_OIL_TEMP			= 4107;
	public static final short CAN_VAR_INDEX_INTAKE_AIR_TEMP			= 4108;
	public static final short CAN_VAR_INDEX_AMBIENT_AIR_TEMP		= 4109;
	public static final short CAN_VAR_INDEX_PERCENT_TORQUE_DEMANDED	= 4110;
	public static final short CAN_VAR_INDEX_PERCENT_TORQUE			= 4111;
	public static final short CAN_VAR_INDEX_RETARDER_PERCENT_TORQUE	= 4112;
	public static final short CAN_VAR_INDEX_RETARDER_TORQUE_MODE	= 4113;
	public static final short CAN_VAR_INDEX_THROTTLE				= 4114;
	public static final short CAN_VAR_INDEX_SERVICE_BRAKE			= 4115;
	public static final short CAN_VAR_INDEX_DIESEL_EXH_FLID_TANK	= 4116;
	public static final short CAN_VAR_INDEX_CC_PTO_CLU_BRA_AUX		= 4117;
	public static final short CAN_VAR_INDEX_TELLTALE_STATUS			= 4118;
	public static final short CAN_VAR_INDEX_TOTAL_VEHICLE_WEIGHT	= 4119;
	public static final short CAN_VAR_INDEX_AXLE_WEIGHT				= 4120;
	public static final short CAN_VAR_INDEX_SERVICE_DIST			= 4121;
	public static final short CAN_VAR_INDEX_VEHICLE_ID				= 4122;
	public static final short CAN_VAR_INDEX_DRIVER_ID				= 4123;
	public static final short CAN_VAR_INDEX_DRIVER_STATUS			= 4124;
	public static final short CAN_VAR_INDEX_VEHICLE_OVER_SPEED		= 4125;
	public static final short CAN_VAR_INDEX_SYS_EVENT				= 4126;
	public static final short CAN_VAR_INDEX_SW_VERSION				= 4127;
	public static final short CAN_VAR_INDEX_DISTANCE_MIL 			= 4128;
	public static final short CAN_VAR_INDEX_TIME_MIL 				= 4129;
	public static final short CAN_VAR_INDEX_CURRENT_GEAR 			= 4130; 
	public static final short CAN_VAR_INDEX_ENGINE_OIL_PRESSURE 	= 4131;
	public static final short CAN_VAR_INDEX_BOOST_PRESSURE 			= 4132;
	public static final short CAN_VAR_INDEX_PARTIAL_DISTANCE 		= 4133;
	public static final short CAN_VAR_INDEX_ENGINE_ELAPSED_TIME 	= 4134;
	public static final short CAN_VAR_INDEX_DISTANCE_SINCE_LP 		= 4135;
	public static final short CAN_VAR_INDEX_CAN_ERROR_STATUS 		= 4196;
	public static final short CAN_VAR_INDEX_EXT_DISTANCE 			= 4136;
	
	public static final short CAN_VAR_INDEX_PROTOCOL 				= (short) 4096;
	
	//OPEN vars
	
	public static final short OPEN_VAR_INDEX_CURRENT_DATE = 13;
	public static final short OPEN_VAR_INDEX_GPS_STATUS = 20;
	public static final short OPEN_VAR_INDEX_GPS_SPEED = 24;
	public static final short OPEN_VAR_INDEX_IGNITION_STATUS = 27;
	public static final short OPEN_VAR_INDEX_MOTION_STATUS = 32;
	public static final short OPEN_VAR_INDEX_MSG_BUFFER_STATUS = 33;
	public static final short OPEN_VAR_INDEX_GPS_INFO = 34;
	public static final short OPEN_VAR_INDEX_MALFUNCTION_STATUS = 35;
	public static final short OPEN_VAR_INDEX_MALFUNCTION_ACCUMULATED_TIME_GPS = 36;
	public static final short OPEN_VAR_INDEX_MALFUNCTION_ACCUMULATED_TIME_CAN = 37;
	public static final short OPEN_VAR_INDEX_GPS_INFO_SOURCE = 38;
	
	
	
		/**
		 * A dataLength of 0 gives "-" before any bytes are read. Otherwise the Type's unit decides
		 * between scaled numbers, offset numbers and per-index decoders. Any path other than the
		 * scaled one assumes data holds at least the number of bytes that its decoder reads.
		 */
		public String stringValue() {
			if(this.dataLength == 0) return "-";
			else{
				float unit = this.getType().getUnit();
				
				 String dataDesc = "";
				 // For a positive unit the text is the getDataInt reading times the unit, plus a
				 // suffix. For example, CAN_VAR_RPM with a reading of 3200 gives 3200 * 0.25,
				 // shown as "800.00 RPM".
				 if(unit > 0){
					 switch(this.getType()){
						 case CAN_VAR_RPM: 
							 	dataDesc = " RPM";
							 	break;
						 case CAN_VAR_BATTERY_VOLTAGE: 
						 		dataDesc = " mV";
						 		break;
						 case CAN_VAR_BOOST_PRESSURE: 
						 case CAN_VAR_ENGINE_OIL_PRESSURE: 
						 		dataDesc = "kPa";
						 		break;
						 case CAN_VAR_CURRENT_GEAR: 
						 		dataDesc = "";
						 		break;	
						 case CAN_VAR_PARTIAL_DISTANCE:
						 case CAN_VAR_DISTANCE_SINCE_LP: 	 
						 case CAN_VAR_DISTANCE: dataDesc = " m";
								break;
						 case CAN_VAR_FUEL_RATE: 
							 	dataDesc = " l/h";
								break;
						 case CAN_VAR_INSTANT_FUEL_ECO: 
							 	dataDesc = " km/l";
								break;
						 case CAN_VAR_RETARDER_TORQUE_MODE: 
						 case CAN_VAR_THROTTLE: 
							 	dataDesc = " %";
							 	break;
						 case CAN_VAR_SPEED:
						 case CAN_VAR_TACSPEED:
						 case OPEN_VAR_GPS_SPEED:
							 	dataDesc = " Km/h";
				                break;
						 case CAN_VAR_TOTAL_FUEL_USED:
							 	dataDesc = " l";
				                break;
						 case CAN_VAR_TOTAL_VEHICLE_WEIGHT:
							 	dataDesc = " Kg";
				                break;
						 case CAN_VAR_ENGINE_TOTAL_HOURS:
						 case CAN_VAR_ENGINE_ELAPSED_TIME:
							 	dataDesc = " h";
				                break;
						 case CAN_VAR_DISTANCE_MIL:
							 	dataDesc = " Km";
				                break;
						 case CAN_VAR_PERCENT_TORQUE_DEMANDED:
						 case CAN_VAR_DIESEL_EXH_FLID_TANK:
							 	dataDesc = " %";
				                break;
						 case CAN_VAR_TIME_MIL:
							 	dataDesc = " min";
				                break;
						 case CAN_VAR_EXT_DISTANCE:
							 	dataDesc = " m";
				                break;
						 case  OPEN_VAR_MALFUNCTION_ACCUMULATED_TIME_GPS :
						 case  OPEN_VAR_MALFUNCTION_ACCUMULATED_TIME_CAN :
							 	dataDesc = "s";
							 	 break;
						default:
							dataDesc = "";
				 		}
				 	 // "%.02f" rounds to two decimals using the default locale, so the decimal
				 	 // separator can be a comma on some systems.
				 	 return String.format("%.02f", this.getDataInt()*this.getType().getUnit())+dataDesc;
				}else{
					// Offset decoding for a one-byte value: a CAN_VAR_PERCENT_TORQUE reading of
					// 200 gives 200 - 125 = 75.00%.
					if(this.getType().getUnit() == -125){
						return String.format("%.02f", this.getDataInt()-125f)+"%";
					}else if(this.getType().getUnit() == -40){
						// A CAN_VAR_ENGINE_COOLANT_TEMP reading of 130 gives 130 - 40 = 90.00 °C.
						return String.format("%.02f", this.getDataInt()-40f)+"°C";
					}else if(this.getType().getUnit() == -1){
						
						// The index is matched against the static constants, not the enum. Any -1
						// type without a case here, such as CAN_VAR_CAN_ERROR_STATUS, falls to the
						// default and gives empty text.
						switch (this.getIndex()) {
						
							case CAN_VAR_INDEX_PROTOCOL:
							{
									// Protocol codes 0 to 8 each have a fixed description. Any
									// other code gives "-".
									switch((int) this.getDataInt()){
										case 0:
											return "No CAN.";
										case 1:
											return "Unknown CAN.";
										case 2:
											return "FMS / J1939 (29 bits - 250 kbps)";
										case 3:
											return "OBD / ISO15765 (11 bits - 250 kbps)";
										case 4:
											return "J1587 / J1708;";
										case 5:
											return "FMS / J1939 (29 bits - 500 kbps)";
										case 6:
											return "OBD / ISO15765 (29 bits - 250 kbps)";
										case 7:
											return "OBD / ISO15765 (11 bits - 500 kbps)";
										case 8:
											return "OBD / ISO15765 (29 bits - 500 kbps)";
										default:
											return"-";
									}
							}				
							
							// Byte 0 picks the mode: 0 means percent and 1 means litres. Bytes 1
							// and 2 are the two tanks, and 0xFF in a tank byte shows as "-".
							case CAN_VAR_INDEX_FUEL_LEVEL:
							{
							    byte[] ddata = getData();
							    // Masking with 0xFF makes the value unsigned (0 to 255), so in
							    // percent mode a raw 200 becomes 200 * 0.4 = 80.00%.
							    short tank1 = (short) (ddata[1] & 0xFF);
							    short tank2 = (short) (ddata[2] & 0xFF);
							    								
							    String content = "";
							    if(ddata [0] == 0)
							    {
							    	// % percentual	    	
							    	content += "tanque 1: " + (ddata[1] == (byte)0xFF ? "-" : String.format("%.02f",(tank1*(0.4f)))+"%");
							    	content += " | tanque 2: " +  (ddata[2] == (byte)0xFF ? "-" : String.format("%.02f",(tank2*(0.4f)))+"%");
							    }
							    else if(ddata [0] == 1)
							    {
							    	//Litros
							    	content +="tanque 1: " + (ddata[1] == (byte)0xFF ? "-" : tank1+"l")  ;
							    	// In litre mode the byte is printed as an unsigned litre
							    	// count.
							    	content +=" | tanque 2: " + (ddata[2] == (byte)0xFF ? "-" : tank2+"l");
							    }
							    else
							    {
							    	content ="erro";
							    }
							    
							    return content;
							}
	
							// Each of the two unsigned bytes is a circuit pressure in 8 kPa steps,
							// so a raw 100 shows as 800kPa. 0xFF shows as "-".
							case CAN_VAR_INDEX_SERVICE_BRAKE:
							{

							    byte[] ddata = getData();
							    short BP1 = (short) (ddata[0] & 0xFF);
							    short BP2 = (short) (ddata[1] & 0xFF);
							    						
							    String content = "Circuito 1: ";
							    // The comparison uses the signed byte against (byte)0xFF, while
							    // the multiplication uses the masked unsigned copy.
							    content +=(ddata[0] == (byte)0xFF ? "-" : (BP1*8))+"kPa ,";
							    content +="Circuito 2: ";
							    content +=(ddata[1] == (byte)0xFF ? "-" : (BP2*8))+"kPa";
							    
							    return content;
							}
							
							// Only the low 16 bits are decoded, and each field adds one text line
							// ending in a newline. For example, 0x0511 reads as cruise code 1,
							// brake bits 0x10, clutch bits 0 and PTO bits 0x0500.
							case CAN_VAR_INDEX_CC_PTO_CLU_BRA_AUX:
							{
							    long d = this.getDataInt();
							    short value = (short)(d & 0xFFFF);
							    
							    String content =  "";

							    // Bits 0 to 1 hold the cruise control state: 0 and 1 have texts,
							    // and 2 or 3 give "-".
							    int ccs = value & 3;
								switch(ccs)
								{
									case 0 :
										content += "Cruise control: " + "deslidado" + "\n";
										break;
									case 1 :
										content += "Cruise control: " + "ligado" + "\n";
										break;
									default :
										content +=  "Cruise control: " + "-" + "\n";
								}
							    
							    // Bits 4 to 5 hold the brake switch and bits 6 to 7 the clutch
							    // switch. In each pair only 0 and the low bit set have texts.
							    ccs = value & 0x30;
								content +=  "Pedal de freio: " ;
								switch(ccs)
								{
									case 0:
										content += "não acionado" + "\n";
										break;
									case 0x10:
										content += "acionado" + "\n";
										break;
									default :
										content += "-" + "\n";
								}
								
							    ccs = value & 0xC0;
								content +=  "Pedal de embreagem: " ;
								switch(ccs)
								{
									case 0:
										content += "não acionado" + "\n";
										break;
									case 0x40:
										content += "acionado" + "\n";
										break;
									default :
										content += "-" + "\n";
								}
								
							    // Bits 8 to 12 hold PTO: 0x0000, 0x0500 and 0x1F00 each have a
							    // text, and any other pattern gives "-".
							    ccs = value & 0x1F00;
								content +=  "PTO: " ;
								switch(ccs)
								{
									case 0x0000:
										content += "não acionado" + "\n";
										break;
									case 0x0500:
										content += "acionado" + "\n";
										break;
									case 0x1F00:
										content += "não disponível" + "\n";
										break;
									default :
										content += "-" + "\n";
								}
							    return content;
							}
							
							
							// The 60 labels line up with the 60 data bytes by position, so byte i
							// reports the state of label i.
							case CAN_VAR_INDEX_TELLTALE_STATUS:
							{
							    String[] labels = 
							    {
							    		"Ar condicionado",
							    		"Farol alto",
							    		"Farol baixo",
							    		"Luzes de Direção",
							    		"Luzes de Emergência",
							    		"Provision for the disabled or handicapped persons",
							    		"Freio de estacionamento (Freio de Mão)",
							    		"Falha no sistema de freios",
							    		"Hatch open",
							    		"Nível de Combustível",
							    		"Temperatura do líquido de arrefecimento do motor",
							    		"Condição de carregamento da bateria",
							    		"Nível de óleo do motor",
							    		"Luzes Laterais",
							    		"Farol de neblina dianteiro",
							    		"Farol de neblina traseiro",
							    		"Pré-aquecimento (remoto) do motor ou da cabine",
							    		"MIL",
							    		"Revisão",
							    		"Temperatura do fluído da transmissão",
							    		"Falha na transmissão",
							    		"Falha no ABS",
							    		"Pastilhas de freio gastas",
							    		"Líquido do limpador de para-brisas",
							    		"Falha nos pneus",
							    		"Falha geral",
							    		"temperature Temperatura do óleo do motor",
							    		"Nível do óleo do motor",
							    		"Nível do líquido de arrefecimento do motor",
							    		"Nível do fluído de direção",
							    		"Falha na direção",
							    		"Controle de altura",
							    		"Freio auxiliar (freio motor)",
							    		"Falha no sistema de emissão do motor",
							    		"Indicador do Controle Eletrônico de Estabilidade",
							    		"Luzes de freio",
							    		"Articulation",
							    		"Stop Request",
							    		"Pram request",
							    		"Freio de parada de ônibus",
							    		"AdBlue level",
							    		"Raising",
							    		"Lowering",
							    		"Kneeling",
							    		"Temperatura do compartimento do motor",
							    		"Pressão de ar auxiliar",
							    		"Filtro de ar entupido",
							    		"Pressão diferencial do filtro de combustível",
							    		"Cinto de Segurança",
							    		"EBS",
							    		"Aviso de mudança de faixa",
							    		"Sistema avançado de freio de emergência",
							    		"ACC",
							    		"Trailer conectado",
							    		"ABS do Trailer 1,2",
							    		"Airbag",
							    		"EBS Trailer 1,2",
							    		"Indicação do tacógrafo",
							    		"Controle Eletrônico de Estabilidade desligado",
							    		"Aviso de mudança de faixa desligado"
							    };
							    
							    byte[] d = this.getData();
							    String content = "";
							    
							    
							    for(int i = 0 ; i < 60 ; ++i)
							    {
								    content += labels[i];
								    
								    // Only codes 0, 1, 2, 3 and 7 have texts. Every other byte
								    // value falls to the default text.
								    switch(d[i])
								    {
								    	case 0 :
								    		content += ": desligado (condição OK)." + "\n";
								    		break;
								    	case 1 :
								    		content += ": condição vermelha." + "\n";
								    		break;
								    	case 2 :
								    		content += ": condição amarela." + "\n";
								    		break;
								    	case 3 : 
								    		content += ": condição info." + "\n";
								    		break;
								    	case 7 :
								    		content += ": informação não disponível." + "\n";
								    		break;
								    	default :
								    		content += ": NU." + "\n";
								    }
								   
							    }
							    return content;
							}
							
							// The data is a run of 3-byte records: an axle number byte and a
							// big-endian unsigned 16-bit weight in 0.5 steps. Bytes left over
							// after the last full record are ignored.
							case CAN_VAR_INDEX_AXLE_WEIGHT:
							{
								byte numAxles = (byte)((byte)this.getData().length / (byte)3);
								byte numAxle;
								int axleWeight;
								String content = "";
								
								ByteBuffer bb = ByteBuffer.wrap(this.getData())
								 		  		.order(ByteOrder.BIG_ENDIAN);
								
								for(byte axle = 0 ; axle < numAxles ; ++axle)
								{
									numAxle = bb.get();
									// Masking with 0xFFFF keeps weights above 32767 positive. For
									// example, the record 01 03 E8 gives axle 1 and 1000 * 0.5 =
									// 500.0.
									axleWeight = bb.getShort() & 0xFFFF;
									content += "Peso no Eixo " + numAxle + ": " + (double)(axleWeight)*0.5 ;
									
								}
								
								return content;
							}
							// The reading is scaled by 5 and then 160635 is subtracted. For
							// example, a reading of 40000 gives 200000 - 160635 = 39365km.
							case CAN_VAR_INDEX_SERVICE_DIST:
							{
								return (this.getDataInt()*5 - 160635) + "km";
							}
							
							// The raw bytes are decoded as UTF-8. Every JVM must support that
							// charset, so the catch is not reached in practice.
							case CAN_VAR_INDEX_VEHICLE_ID:
							{
								String content = "";
								try {
									content = new String(this.getData(),"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								return content;
							}
							
							case CAN_VAR_INDEX_DRIVER_ID:
							{
								String content = "";
								try {
									content = new String(this.getData(),"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								return content;
							}
							
							// Four bytes make two big-endian 16-bit words, driver 1 first. A word
							// of 0xFFFF shows as "-", and any other word is decoded by
							// driverParser.
							case CAN_VAR_INDEX_DRIVER_STATUS:
							{
								String content = "";
								
								// Reads the data field directly rather than through getData, so at
								// least 4 bytes are needed or getShort throws
								// BufferUnderflowException.
								ByteBuffer bb = ByteBuffer.wrap(this.data)
								.order(ByteOrder.BIG_ENDIAN);
								
								short driver1 = bb.getShort();
								short driver2 = bb.getShort();
								
								content += (driver1 == (short)0xffff ? "Motorista 1: " + "-" : "Motorista 1: " + driverParser(driver1)) + "Motorista 2: "  ;
								content += (driver2 == (short)0xffff ? "-" : driverParser(driver2));
								
								return content;
							}
							// Only bit 0 of the low byte of the reading counts here and in
							// CAN_VAR_INDEX_SYS_EVENT below.
							case CAN_VAR_INDEX_VEHICLE_OVER_SPEED:
							{
								return (((byte)this.getDataInt() & 0x01) == 0x00 ? "não excedeu limite." : "excedeu limite.");	
							}
							case CAN_VAR_INDEX_SYS_EVENT:
							{
								return (((byte)this.getDataInt() & 0x01) == 0x00 ? "sem evento." : "ocorreu um evento.");	
							}
							// The first byte is printed before the second, joined by a dot, so the
							// bytes 02 05 give "2.5".
							case CAN_VAR_INDEX_SW_VERSION:
							{
								 ByteBuffer bb = ByteBuffer.wrap(this.getData())
				                .order(ByteOrder.BIG_ENDIAN);
						        byte minor = bb.get();
						        byte major = bb.get();
						        return  minor + "." + major;
							}
							// The first four bytes are read as a big-endian int and handed to
							// DateTimeEvent, which produces the text.
							case OPEN_VAR_INDEX_CURRENT_DATE:
							{
								 ByteBuffer bb = ByteBuffer.wrap(this.getData())
				                			 	.order(ByteOrder.BIG_ENDIAN);
								 
								 int datetime = bb.getInt();
								
						        return  new DateTimeEvent(datetime).toString();
							}
							// Decoding of the bytes is left to GpsData.decode, and the text is
							// built from its latitude, longitude and condition.
							case OPEN_VAR_INDEX_GPS_INFO:
							{
								GpsData data = new GpsData();
								data.decode(this.getData());
								return "Lat: " + data.getLatitude().toFloat() +
									   " | Long: " + data.getLongitude().toFloat() +
									   "| " + data.getGpsCondition().toString() ;
							}
							
							case OPEN_VAR_INDEX_GPS_INFO_SOURCE:
							{
								byte value = this.getData()[0];
								switch(value)
								{
									case 0: return "No GPS";
									case 1: return "Internal GPS";
									case 2: return "External GPS";
								}
								return "-";
							}
							case OPEN_VAR_INDEX_MALFUNCTION_ACCUMULATED_TIME_CAN:
							{
								// 4 data bytes placed in the low half of a big-endian long
								byte[] bytes = new byte[8];
								byte[] fubytes = this.getData();
								bytes[3] = 0;
								bytes[2] = 0;
								bytes[1] = 0;
								bytes[0] = 0;
								for(int i = 0 ; i < 4 ; ++i)
								{
									bytes[4+i] = fubytes[i];
								}
								
								ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
								
								buffer.put(bytes);
								buffer.flip();//need flip 
								long data = buffer.getLong();
								
								return String.valueOf(data)+"s";
							}
							
							case OPEN_VAR_INDEX_MALFUNCTION_ACCUMULATED_TIME_GPS:
									
							{
								
								byte[] bytes = new byte[8];
								byte[] fubytes = this.getData();
								bytes[3] = 0;
								bytes[2] = 0;
								bytes[1] = 0;
								bytes[0] = 0;
								for(int i = 0 ; i < 4 ; ++i)
								{
									bytes[4+i] = fubytes[i];
								}
								
								ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
								
								buffer.put(bytes);
								buffer.flip();
								long data = buffer.getLong();
								
								return String.valueOf(data)+"s";
							}
								
								
								
							default:
								return "";
						}
						
						
						
					}
				}
				
				
				
				// Reached only when the unit is not positive and not -125, -40 or -1, which in the
				// table means unit 0, such as OPEN_VAR_GPS_STATUS. These give empty text.
				return "";
			}
		}

		/**
		 * Splits a driver word into three fields and joins their texts with " | ". For example,
		 * 0x00D1 gives time status 1, card bits 0x10 and work bits 0xC0.
		 */
		private String driverParser(short driverDataCode) 
		{
			// Bits 0 to 3 hold the time status. Codes 0 to 6, 14 and 15 have texts, and the rest
			// give the default text.
			byte driverStatus = (byte) (driverDataCode & 0x000F);
			// Bits 4 to 5 are kept in place (0, 0x10, 0x20 or 0x30), so the card cases compare
			// against shifted values.
			byte cardStatus = (byte) (driverDataCode & 0x0030);
			// Bits 6 to 8 are also kept in place. 0x100 and 0x140 have no case and fall to the
			// default text.
			int workStatus = driverDataCode & 0x01C0;
			
			String content = "";
			
			switch(driverStatus)
			{
				case 0 :
					content += "Status de tempo: " +  "normal.";
					break;
				case 1:
					content += "Status de tempo: " + "15 minutos antes de 4 horas e meia.";
					break;
				case 2:
					content += "Status de tempo: " + "alcançou 4 horas e meia.";
					break;
				case 3 :
					content += "Status de tempo: " + "15 minutos antes de 9 horas.";
					break;
				case 4 :
					content += "Status de tempo: " + "alcançou 9 horas.";
					break;
				case 5:
					content += "Status de tempo: " +  "15 minutos antes de 16 horas.";
					break;
				case 6:
					content += "Status de tempo: " + "alcançou 16 horas.";
					break;
				case 14:
					content += "Status de tempo: " + "erro.";
					break;
				case 15: 
					content += "Status de tempo: " + "não disponível.";
					break;
				default:
					content += "Status de tempo: " + "NU.";
			}
			
			content += " | Cartão: ";
			
			switch(cardStatus)
			{
				case 0:
					content += "ausente.";
					break;
				case 0x10:
					content += "presente.";
					break;
				default:
					content += "NU.";
			}
			
			content += " | Status do motorista: ";
			
			switch(workStatus)
			{
				case 0:
					content += "Em descanso.";
					break;
				case 0x40:
					content += "Motorista disponível.";
					break;
				case 0x80:
					content += "Em trabalho.";
					break;
				case 0xC0:
					content += "Dirigindo.";
					break;
				case 0x180:
					content += "Erro.";
					break;
				case 0x1C0:
					content += "Não disponível.";
					break;
				default:
					content += "NU.";
			}
			
			
			return content;
		}
		
		
		public boolean isDataAvailable() {
			return dataAvailable;
		}
		
		public float getUnit() {
			return type.getUnit();
		}
		/**
		 * This is a non-static inner class, so it can only be built through a CanVar instance. It
		 * reads the two bytes of a malfunction status word into flags.
		 */
		public class MalfunctionStatus
		{
			private boolean gps_error;
			private boolean can_error;
			private boolean power_up_error;
			private boolean gps_malfunction_status;
			private boolean can_malfunction_status;
			private boolean power_up_malfunction_status;
			private boolean clock_malfunction_status;
			/**
			 * Byte 1 bits 0 to 2 hold the error flags and byte 0 bits 0 to 3 hold the malfunction
			 * flags. For example, {0x09, 0x02} sets the GPS and clock malfunction flags and the
			 * CAN error flag. The array needs at least 2 bytes.
			 */
			public MalfunctionStatus(byte[] data)
			{
				this.gps_error = ((data[1] & (byte) 1) == (byte)1);
				this.can_error = ((data[1] & (byte) 2) == (byte)2);
				this.power_up_error = ((data[1] & (byte) 4) == (byte)4);
				this.gps_malfunction_status = ((data[0] & (byte) 1) == (byte)1);
				this.can_malfunction_status = ((data[0] & (byte) 2) == (byte)2);
				this.power_up_malfunction_status = ((data[0] & (byte) 4) == (byte)4);
				this.clock_malfunction_status = ((data[0] & (byte) 8) == (byte)8);
			}
			
			public boolean isGps_error() {
				return gps_error;
			}
			
			public boolean isCan_error() {
				return can_error;
			}
			
			public boolean isPower_up_error() {
				return power_up_error;
			}
			
			public boolean isGps_malfunction_status() {
				return gps_malfunction_status;
			}
			
			public boolean isCan_malfunction_status() {
				return can_malfunction_status;
			}
			
			public boolean isPower_up_malfunction_status() {
				return power_up_malfunction_status;
			}
			
			public boolean isClock_malfunction_status() {
				return clock_malfunction_status;
			}
		}
	
		
}
