/*
 * Packs seven tracker flags into one short, one flag per bit. The bits are 7 ignition, 6 auxiliary
 * power, 5 aid button, 4 block state, 3 GPS quality, 2 motion sensor and 1 RDS signal; decode and
 * encode both leave bit 0 alone. The short constructor decodes its argument, and the no-argument
 * constructor decodes 0, which leaves every flag false. Setters change single flags, and encode
 * rebuilds the short from all seven. The getters return the flags as they now stand. The int
 * constants give names for block states, GSM coverage states and a signal range.
 */
package br.com.jalnotor.protocol.open.app;

public class TrackerStatus {

    public static final int STATE_UNBLOCKED 			=  0;
    public static final int STATE_PAN_BLOCKED 			=  1;
    public static final int STATE_PASSIVE_BLOCK 		=  2;
    public static final int STATE_LOCAL_BLOCKED 		=  3;
    public static final int STATE_CENTRAL_BLOCKED 		=  4;

    public static final int NO_GSM_COVER 				=  0;
    public static final int GSM_WITHOUT_GPRS 			=  1;
    public static final int GSM_AND_GPRS 				=  2;
    public static final int GPRS_CONNECTED 				=  3;

    public static final int SIGNAL_MAX 					= 15;
    public static final int SIGNAL_MIN 					=  0;

    private boolean ignitionOn;
    private boolean RDSSignal;
    private boolean motionSensor;
    private boolean blockState;
    private boolean aidButton;
    /**
     * True when bit 6 is set; read through isAuxBatteryUsed and written through setAuxBatteryUse.
     */
    private boolean mainBattery;
    private boolean gpsQuality;

    public TrackerStatus(short collectedData) {
        this.decode(collectedData);
    }

    public TrackerStatus() {
        this((short)0);
    }

    public boolean isIgnitionOn() {
        return ignitionOn;
    }

    /**
     * @param ignitionOn
     * true if ignition is ON
     * false if ignition is OFF
     */
    public void setIgnitionOn(boolean ignitionOn) {
        this.ignitionOn = ignitionOn;
    }

    public boolean getBlockState(){
        return this.blockState;
    }

    /**
     * @param blockState
     * true if vehicle is blocked
     * false otherwie
     */
    public void setBlockState(boolean blockState){
        this.blockState = blockState;
    }


    public boolean isAidButtonSet(){
        return aidButton;
    }

    /**
     * @param aidButton
     * true if AID button is pressed
     * false otherwise
     */
    public void setAidButton(boolean aidButton) {
        this.aidButton = aidButton;
    }

    public boolean isAuxBatteryUsed() {
        return mainBattery;
    }

    /**
     * @param mainBattery
     * true if tracker is working under auxiliary power
     * false if tracker is working under main power
     */
    public void setAuxBatteryUse(boolean mainBattery) {
        this.mainBattery = mainBattery;
    }


    /**
     * Each flag is bit n of the value, shifted down and masked, so bits above 7 and bit 0 have no
     * effect. For example 0x90 sets ignition and block state and clears the rest.
     */
    public void decode(short collectedData){

        this.ignitionOn       = ((collectedData >> 7) & 0x1) == 1;
        this.mainBattery      = ((collectedData >> 6) & 0x1) == 1;
        this.aidButton     	  = ((collectedData >> 5) & 0x1) == 1;
        this.blockState       = ((collectedData >> 4) & 0x1) == 1;
        this.setGpsQuality(((collectedData >> 3) & 0x1) == 1);
        this.motionSensor     = ((collectedData >> 2) & 0x1) == 1;
        this.RDSSignal        = ((collectedData >> 1) & 0x1) == 1;
    }

    /**
     * The flags occupy separate bits, so adding their powers of two equals OR-ing them, and the
     * order of the additions does not matter. Ignition plus block gives 128 + 16 = 144 (0x90),
     * which decode maps back to the same flags; the largest result, 254, fits in a short.
     */
    public short encode(){
        short collectedData = 0;

        collectedData += (short) ((this.ignitionOn  ? 1 : 0) << 7);
        collectedData += (short) ((this.aidButton   ? 1 : 0) << 5);
        collectedData += (short) ((this.mainBattery ? 1 : 0) << 6);
        collectedData += (short) ((this.blockState  ? 1 : 0) << 4);
        collectedData += (short) ((this.isGpsQuality() ? 1 : 0) << 3);
        collectedData += (short) ((this.motionSensor ? 1 : 0) << 2);
        collectedData += (short) ((this.RDSSignal ? 1 : 0) << 1);

        return collectedData;

    }

    @Override
    public String toString(){

        // The motion sensor and RDS flags are not included in this text.
        return "iginition: " + (this.ignitionOn ? "on" : "off")
                + "|block state: " + this.blockState
                + "|aid button: " + (this.aidButton ? "yes" : "no")
                + "|aux battery: " + (this.mainBattery ? "yes" : "no")
                + "|gps sig: " + this.isGpsQuality();
    }

    public boolean isMotionSensor() {
        return this.motionSensor;
    }

    public void setMotionSensor(boolean motionSensor) {
        this.motionSensor = motionSensor;
    }

    public boolean isRDSSignal() {
        return this.RDSSignal;
    }

    public void setRDSSignal(boolean rDSSignal) {
        this.RDSSignal = rDSSignal;
    }

    public boolean isGpsQuality() {
        return this.gpsQuality;
    }

    public void setGpsQuality(boolean gpsQuality) {
        this.gpsQuality = gpsQuality;
    }
}
