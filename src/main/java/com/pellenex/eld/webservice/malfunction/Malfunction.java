/*
 * Lists the compliance malfunctions and data diagnostic events, each with a one-character code and
 * a string resource. It also keeps one process-wide active flag per constant. Codes are set
 * through switchStatusByCode, which writes the matching flag and sends a local broadcast with no
 * extras. Listeners must therefore read the static flags after MALFUNCTION_UPDATED arrives.
 * updateDongleMalfunctionStatus turns a CAN frame's bit flags into six of these switches.
 * getColorStateList picks the indicator colour from development and active state.
 */
package com.pellenex.eld.webservice.malfunction;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;

import br.com.jalnotor.protocol.open.app.CanVar;

import com.pellenex.eld.R;

public enum Malfunction{
	POWER_COMPLIANCE_MALFUNCTION ("P", R.string.malfunction_p),
	ENGINE_SYNCRONIZATION_COMPLIANCE_MALFUNCTION ("E", R.string.malfunction_e),
        TIMING_COMPLIANCE_MALFUNCTION("T", R.string.malfunction_t),
        POSITIONING_COMPLIANCE_MALFUNCTION("L", R.string.malfunction_l),
        DATA_RECORD_COMPLIANCE_MALFUNCTION("R", R.string.malfunction_r),
        DATA_TRANSFER_COMPLIANCE_MALFUNCTION("S", R.string.malfunction_s),
        OTHER_ELD_DETECTED_MALFUNCTION("O", R.string.malfunction_o),
        POWER_DATA_DIAGNOSTIC_EVENT("1", R.string.malfunction_1),
        ENGINE_SYNCRONIZATION_DATA_DIAGNOSTIC_EVENT("2", R.string.malfunction_2),
        MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC_EVENT("3", R.string.malfunction_3),
        DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT("4", R.string.malfunction_4),
        UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT("5", R.string.malfunction_5),
        OTHER_ELD_IDENTIFIED_DIAGNOSTIC_EVENT("6", R.string.malfunction_6);

       
        /**
         * Letters P, E, T, L, R, S, O mark malfunctions and digits 1 to 6 mark diagnostic events;
         * getByCode and switchStatusByCode rely on these exact strings.
         */
        String code;
   	/**
   	 * Android string resource id, not text; resolve it through a Context.
   	 */
   	int description;

   	Malfunction(String code, int description) {
   		this.code = code;
   		this.description = description;
   	}

   	public String getCode() {
   		return code;
   	}

   	public int getDescription() {
   		return description;
   	}
        
        /**
         * Returns null for any unknown code, such as "7" or a lowercase "p". A null code throws
         * NullPointerException, because a switch on a null String does.
         */
        public static Malfunction getByCode(String code){
            switch (code) {
                case "P":
                    return POWER_COMPLIANCE_MALFUNCTION;
                case "E":
                    return ENGINE_SYNCRONIZATION_COMPLIANCE_MALFUNCTION;
                case "T":
                    return TIMING_COMPLIANCE_MALFUNCTION;
                case "L":
                    return POSITIONING_COMPLIANCE_MALFUNCTION;
                case "R":
                    return DATA_RECORD_COMPLIANCE_MALFUNCTION;
                case "S":
                    return DATA_TRANSFER_COMPLIANCE_MALFUNCTION;
                case "O":
                    return OTHER_ELD_DETECTED_MALFUNCTION;
                case "1":
                    return POWER_DATA_DIAGNOSTIC_EVENT;
                case "2":
                    return ENGINE_SYNCRONIZATION_DATA_DIAGNOSTIC_EVENT;
                case "3":
                    return MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC_EVENT;
                case "4":
                    return DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT;
                case "5":
                    return UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT;
                case "6":
                    return OTHER_ELD_IDENTIFIED_DIAGNOSTIC_EVENT;
                default:
                    return null;
            }
        }
        
        /**
         * String flag values "1" and "0", held beside the per-code booleans.
         */
        public static final String LOGGED = "1";
        public static final String CLEAR = "0";
        
        /**
         * Action of the local broadcast sent after every switchStatusByCode call.
         */
        public static final String MALFUNCTION_UPDATED = "com.pellenex.eld.webservice.malfunction.MALFUNCTION_UPDATED";
        /**
         * Shared static state, one flag per enum constant, written by switchStatusByCode and
         * cleared by reset.
         */
        public static boolean powerComplianceMalfunctionActive = false;
        public static boolean engineSyncronizationComplianceMalfunctionActive = false;
        public static boolean timingComplianceMalfunctionActive = false;
        public static boolean positioningComplianceMalfunctionActive = false;
        public static boolean dataRecordComplianceMalfunctionActive = false;
        public static boolean dataTransferComplianceMalfunctionActive = false;
        public static boolean otherEldDetectedMalfunctionActive = false;
        public static boolean powerDataDiagnosticEventActive = false;
        public static boolean engineSyncronizationDataDiagnosticEventActive = false;
        public static boolean missingRequiredDataElementsDataDiagnosticEventActive = false;
        public static boolean dataTransferDataDiagnosticEventActive = false;
        public static boolean unidentifiedDrivingRecordsDataDiagnosticEventActive = false;
        public static boolean otherEldIdentifiedDiagnosticEventActive = false;
        
        /**
         * An unknown code changes no flag but still sends the broadcast. A null code throws before
         * anything is written or sent.
         */
        public static void switchStatusByCode(Context context, String code, boolean status){
            
            
            switch (code) {
                case "P":
                    powerComplianceMalfunctionActive = status;
                    break;
                case "E":
                    engineSyncronizationComplianceMalfunctionActive = status;
                    break;
                case "T":
                    timingComplianceMalfunctionActive = status;
                    break;
                case "L":
                    positioningComplianceMalfunctionActive = status;
                    break;
                case "R":
                    dataRecordComplianceMalfunctionActive = status;
                    break;
                case "S":
                    dataTransferComplianceMalfunctionActive = status;
                    break;
                case "O":
                    otherEldDetectedMalfunctionActive = status;
                    break;
                case "1":
                    powerDataDiagnosticEventActive = status;
                    break;
                case "2":
                    engineSyncronizationDataDiagnosticEventActive = status;
                    break;
                case "3":
                    missingRequiredDataElementsDataDiagnosticEventActive = status;
                    break;
                case "4":
                    dataTransferDataDiagnosticEventActive = status;
                    break;
                case "5":
                    unidentifiedDrivingRecordsDataDiagnosticEventActive = status;
                    break;
                case "6":
                    otherEldIdentifiedDiagnosticEventActive = status;
                    break;
                default:
                    break;
            }

            
            // The broadcast goes through LocalBroadcastManager, so it reaches receivers in this
            // app only.
            Intent intent = new Intent(MALFUNCTION_UPDATED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        
        /**
         * Clears all thirteen flags without sending MALFUNCTION_UPDATED, so listeners are not told
         * until the next switch.
         */
        public static void reset(){
            powerComplianceMalfunctionActive = false;
            engineSyncronizationComplianceMalfunctionActive = false;
            timingComplianceMalfunctionActive = false;
            positioningComplianceMalfunctionActive = false;
            dataRecordComplianceMalfunctionActive = false;
            dataTransferComplianceMalfunctionActive = false;
            otherEldDetectedMalfunctionActive = false;
            powerDataDiagnosticEventActive = false;
            engineSyncronizationDataDiagnosticEventActive = false;
            missingRequiredDataElementsDataDiagnosticEventActive = false;
            dataTransferDataDiagnosticEventActive = false;
            unidentifiedDrivingRecordsDataDiagnosticEventActive = false;
            otherEldIdentifiedDiagnosticEventActive = false;
        }
        
        // Byte 1 carries data diagnostic flags, byte 0 carries compliance malfunction flags
        public static void updateDongleMalfunctionStatus(Context context, CanVar can){
            // The frame must hold at least two bytes, or indexing byte 1 throws
            // ArrayIndexOutOfBoundsException. Each of the six flags is written whether set or
            // clear, so one call sends six broadcasts. The other seven flags are left as they
            // were.
            byte[] data = can.getData();
            
            // In byte 1, mask 2 is the engine synchronization diagnostic and mask 4 is the power
            // diagnostic; bit 1 and the bits above 4 are ignored. For example, data[1] = 6 sets
            // both diagnostics active.
            if ((data[1] & 2) == 2)    {
                Malfunction.switchStatusByCode(context, Malfunction.ENGINE_SYNCRONIZATION_DATA_DIAGNOSTIC_EVENT.code, true);
            }else{
                Malfunction.switchStatusByCode(context, Malfunction.ENGINE_SYNCRONIZATION_DATA_DIAGNOSTIC_EVENT.code, false);
            }
            
            if ((data[1] & 4) == 4)    {
                Malfunction.switchStatusByCode(context, Malfunction.POWER_DATA_DIAGNOSTIC_EVENT.code, true);
            }else{
                Malfunction.switchStatusByCode(context, Malfunction.POWER_DATA_DIAGNOSTIC_EVENT.code, false);
            }
            
            // In byte 0, masks 1, 2, 4 and 8 map to positioning, engine synchronization, power and
            // timing. For example, data[0] = 5 sets positioning and power active and clears engine
            // synchronization and timing.
            if ((data[0] & 1) == 1)    {
                Malfunction.switchStatusByCode(context, Malfunction.POSITIONING_COMPLIANCE_MALFUNCTION.code, true);
            }else{
                Malfunction.switchStatusByCode(context, Malfunction.POSITIONING_COMPLIANCE_MALFUNCTION.code, false);
            }
            
            if ((data[0] & 2) == 2)    {
                Malfunction.switchStatusByCode(context, Malfunction.ENGINE_SYNCRONIZATION_COMPLIANCE_MALFUNCTION.code, true);
            }else{
                Malfunction.switchStatusByCode(context, Malfunction.ENGINE_SYNCRONIZATION_COMPLIANCE_MALFUNCTION.code, false);
            }
            
            if ((data[0] & 4) == 4)    {
                Malfunction.switchStatusByCode(context, Malfunction.POWER_COMPLIANCE_MALFUNCTION.code, true);
            }else{
                Malfunction.switchStatusByCode(context, Malfunction.POWER_COMPLIANCE_MALFUNCTION.code, false);
            }
            
            if ((data[0] & 8) == 8)    {
                Malfunction.switchStatusByCode(context, Malfunction.TIMING_COMPLIANCE_MALFUNCTION.code, true);
            }else{
                Malfunction.switchStatusByCode(context, Malfunction.TIMING_COMPLIANCE_MALFUNCTION.code, false);
            }
            
        }
        
        /**
         * Development takes priority: it gives gray3 whatever isActive is. Otherwise the colour is
         * red if active and yellow2 if not. For example, isDevelopment false with isActive true
         * gives red.
         */
        public static ColorStateList getColorStateList(Context context, boolean isDevelopment, boolean isActive){
            // A negated attribute matches views that are not checked, so the two rows cover
            // unchecked and checked.
            int[][] states = new int[][] {
                
                new int[] { -android.R.attr.state_checked }, 
                new int[] {  android.R.attr.state_checked }, 
            };
            
            // Both entries use the same expression, so checking the view never changes its colour.
            int[] colors = new int[] {
                (isDevelopment) ? context.getResources().getColor(R.color.gray3) :(isActive) ? Color.RED : context.getResources().getColor(R.color.yellow2),
                (isDevelopment) ? context.getResources().getColor(R.color.gray3) : (isActive) ?  Color.RED : context.getResources().getColor(R.color.yellow2),
            };
            
            ColorStateList colorsState = new ColorStateList(states, colors);
            
            return colorsState;
        }
}
