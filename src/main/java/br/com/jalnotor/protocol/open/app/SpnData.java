/*
 * Holds one vehicle parameter as a numeric id plus a raw byte payload, and turns that payload into
 * readable text. getDataInt reads the payload as a big-endian integer. parserData switches on the
 * id to do one of three things: scale that integer into a formatted value with a unit, map a small
 * code to a Portuguese label, or decode the bytes as UTF-8 text. The nested Type enum lists the
 * known ids with their expected payload lengths and English and Portuguese names. The
 * SpnData(Type) constructor uses that length to size the payload, and Type.valueOf(int) maps an id
 * back to its entry.
 */
package br.com.jalnotor.protocol.open.app;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SpnData {

    /**
     * Selects the branch taken in parserData; no constructor or setter checks it against the Type
     * list.
     */
    private int id;
    /**
     * Payload bytes in big-endian order; the shown constructors and setData always give a non-null
     * array, because they either allocate one or copy one.
     */
    private byte[] data;

    /**
     * Per-bit scale factors for raw counts; for example UNIT_FUEL turns a raw 255 into 100 and
     * UNIT_RPM turns a raw 12000 into 1500.
     */
    public static final float UNIT_SPEED      = 1f / 256f;
    public static final float UNIT_DIST       = 5f / 1000f;
    public static final float UNIT_RPM        = 1f / 8f;
    public static final float UNIT_FUEL       = 100f / 255f;

    /**
     * The new array is zero-filled, so getDataInt returns 0 and parserData shows the zero or
     * offset value until real bytes are set.
     */
    public SpnData (int id, int datalength) {
        this.id = id;
        // The payload is allocated at the full requested length.
        this.data = new byte[datalength];
    }

    /**
     * An empty payload makes getDataInt fall to its default and return 0, and leaves the DATA part
     * of toString blank.
     */
    public SpnData (int id) {
        this.id = id;
        this.data = new byte[0];
    }

    /**
     * Takes the payload size from the enum entry; entries declared with length 0, such as the
     * identification ids, get an empty array that setData must replace.
     */
    public SpnData (Type id) {
         this(id.getId(), id.getDataLength());
    }

    /**
     * Copies the caller's array, so later writes to it do not reach this object; a null array
     * throws NullPointerException when data.length is read.
     */
    public SpnData (int id, byte[] data) {
        this.id = id;
        this.data = Arrays.copyOf(data, data.length);
    }

    public int getId() {
        return this.id;
    }

    /**
     * The length is narrowed to a byte, which is exact only for lengths 0 to 127.
     */
    public byte getDataLength() {
        return (byte)this.data.length;
    }

    /**
     * Returns the internal array itself, so a caller that writes into it changes this payload.
     */
    public byte[] getData() {
        return this.data;
    }

    /**
     * Reads the payload as one big-endian number whose width is the payload length; lengths other
     * than 1, 2, 4 or 8 (for example 0 or 3) return 0. For example {0x01, 0x2C} gives 300.
     */
    public long getDataInt () {
        ByteBuffer buffer = ByteBuffer.wrap(this.data).order(ByteOrder.BIG_ENDIAN);

        switch (this.data.length) {
            case 1:
                // The mask stops sign extension, so the byte 0xFF reads as 255 and not -1.
                return buffer.get() & 0xFF;
            case 2:
                return buffer.getShort() & 0xFFFF;
            case 4:
                // The long mask (L suffix) keeps the value unsigned: 0xFFFFFFFF reads as
                // 4294967295, where an int mask would give -1.
                return buffer.getInt() & 0xFFFFFFFFL;
            case 8:
                // Eight bytes are returned with no mask, so a payload whose top bit is set comes
                // back negative.
                return buffer.getLong();
            default:
                return 0;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setData(byte[] data) {
        this.data = Arrays.copyOf(data, data.length);
    }

    /**
     * Unknown ids give an empty string. Numeric results go through String.format with the default
     * locale, so the decimal separator follows that locale. The checked exception can only come
     * from the UTF-8 text branch.
     */
    public String parserData() throws UnsupportedEncodingException {

        if (this.data == null)
            return "";

        // Each branch expects the payload length listed in Type. With any other length getDataInt
        // returns 0, so offset branches print their offset; for example id 110 with an empty
        // payload prints "-40.00 C".
        switch (this.id) {
            case 597: { // brake switch
                if (this.getDataInt() == 0)
                    return "Desativado";
                return "Ativado";
            }

            case 900: { // retarder torque mode
                if (this.getDataInt() == 0)
                    return "Desativado";
                return "acionado ou requisitado o acionamento";
            }

            case 91:    // accelerator pedal position
            case 1761: { // diesel exhaust fluid level
                // 0.4 percent per bit: raw 250 gives "100.00%", and raw 125 gives "50.00%".
                return String.format("%.02f", (float) this.getDataInt() * 0.4) + "%";
            }

            case 38:
            case 96: { // fuel levels
                return String.format("%.02f", this.getDataInt() * 0.4f) + "%";
            }

            case 92: { // engine percent load
                return String.format("%.02f", (float) this.getDataInt()) + "%";
            }

            case 513:
            case 520: { // actual engine / retarder percent torque
                // The offset of 125 centres the range: raw 125 gives "0.00%", and raw 0 gives
                // "-125.00%".
                return String.format("%.02f", this.getDataInt() - 125.0f) + "%";
            }

            case 184: { // instantaneous fuel economy
                // 1/512 km/l per bit: raw 5120 gives "10.00 km/l".
                return String.format("%.02f", ((float) (this.getDataInt() * 1.0f / 512.0f))) + " km/l";
            }

            case 247: { // engine total hours
                // 0.05 h per bit: raw 1000 gives "50.00 h".
                return String.format("%.02f", ((float) ((float) this.getDataInt() * 0.05f))) + " h";
            }

            case 250: { // engine total fuel used
                // 0.5 l per bit: raw 2000 gives "1000.00 l".
                return String.format("%.02f", ((float) ((float) this.getDataInt() * 0.5f))) + " l";
            }

            case 183: { // fuel rate
                // 0.05 l/h per bit: raw 400 gives "20.00 l/h".
                return String.format("%.02f", ((float) ((float) this.getDataInt() * 0.05f))) + " l/h";
            }

            case 110: { // engine coolant temperature
                // Offset of -40: raw 130 gives "90.00 C".
                return String.format("%.02f", ((float) (this.getDataInt() - 40f))) + " C";
            }

            case 917: { // high resolution distance
                // 5 m per bit: raw 1000 gives "5000.00 m".
                return String.format("%.02f", this.getDataInt() * 5.0f) + " m";
            }

            case 1760: { // gross combination vehicle weight
                // 10 kg per bit: raw 4000 gives "40000.00 Kg".
                return String.format("%.02f", ((float) ((float) this.getDataInt() * 10f))) + " Kg";
            }

            case 190: { //RPM
                 // 1/8 rpm per bit through UNIT_RPM: raw 12000 gives "1500.00 RPM".
                 return String.format("%.02f", ((float) ((float) (this.getDataInt() * SpnData.UNIT_RPM)))) + " RPM";
            }

            case 171: { // ambient air temperature
                // 0.03125 per bit, then minus 273: raw 9600 gives 300 - 273, shown as "27.00 C".
                return String.format("%.02f", (float) this.getDataInt() * 0.03125 - 273.0) + " C";
            }

            case 1087:
            case 1088: { // service brake air pressure
                // 8 kPa per bit: raw 100 gives "800.00 kPa".
                return String.format("%.02f", this.getDataInt() * 8.0f) + " kPa";
            }
            case 2806: { // software version
                // Reads the payload directly, not through getDataInt. The first two bytes become
                // major and minor, so {0x01, 0x05, ...} gives "1.5" and any bytes after those are
                // ignored. A payload shorter than two bytes throws BufferUnderflowException.
                ByteBuffer buffer = ByteBuffer.wrap(this.getData()).order(ByteOrder.BIG_ENDIAN);
                return (int)buffer.get() + "." + (int)buffer.get();
            }

            case 1624:
            case 84: { // tachograph / wheel speed
                // 1/256 km/h per bit: raw 12800 (0x3200) gives "50.00 km/h".
                return String.format("%.02f", this.getDataInt() * 1.0f / 256.0f) + " km/h";
            }

            case 914: { // service distance
                // 5 per bit with an offset of -160635: raw 32127 gives "0.00 km", and raw 32147
                // gives "100.00 km".
                return String.format("%.02f", this.getDataInt() * 5.0f - 160635.0f) + " km";
            }

            case 237:
            case 1625:
            case 1626: { // vehicle and driver identification
                // The whole payload, of any length, is decoded as UTF-8 text.
                byte[] byteId = this.getData();

                return new String(byteId, "UTF-8");
            }

            case 1612:
            case 1613: { // driver working state
                // Codes 0 to 7 have labels; any other value gives an empty string.
                switch ((short) this.getDataInt()) {
                    case 0:
                        return "Em descanso";

                    case 1:
                        return "Motorista disponível.";

                    case 2:
                        return "Em trabalho.";

                    case 3:
                        return "Dirigindo.";

                    case 4:
                    case 5:
                        return "NU.";

                    case 6:
                        return "Erro.";

                    case 7:
                        return "Não disponível.";

                    default:
                        return "";
                }
            }

            case 1615:
            case 1616: { // driver card
                // Codes 0 and 1 mean card absent or present; 2 and 3 share one label, and anything
                // else gives an empty string.
                switch ((short) this.getDataInt()) {
                    case 0:
                        return "cartão ausente";

                    case 1:
                        return "cartão presente";

                    case 2:
                    case 3:
                        return "NU";

                    default:
                        return "";
                }
            }

            case 1617:
            case 1618: { // driver time related state

                // Codes 0 to 15 have labels, with 7 to 13 sharing one; any other value gives an
                // empty string.
                switch ((short) this.getDataInt()) {
                    case 0:
                        return "normal.";

                    case 1:
                        return "15 minutos antes de 4 horas e meia.";

                    case 2:
                        return "alcançou 4 horas e meia.";

                    case 3:
                        return "15 minutos antes de 9 horas.";

                    case 4:
                        return "alcançou 9 horas.";

                    case 5:
                        return "15 minutos antes de 16 horas.";

                    case 6:
                        return "alcançou 16 horas.";

                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        return "NU";

                    case 14:
                        return "erro.";

                    case 15:
                        return "não disponível.";

                    default:
                        return "";
                }
            }

            case 1622: { // system event

                // Only 0 and 1 have their own labels; every other value falls through to the
                // return below.
                if (this.getDataInt() == 0x0)
                    return "sem evento";

                else if (this.getDataInt() == 0x1)
                    return "Ocorreu um evento";


                return "Não a dados";
            }

            case 1614: { // vehicle overspeed
                // Values from 4 upward go to the default label.
                switch ((short) this.getDataInt()) {
                    case 0:
                        return "não excedeu limite.";

                    case 1:
                        return "1excedeu limite";

                    case 2:
                    case 3:
                        return "não usados no momento";

                    default:
                        return "Não a dados";
                }
            }

            // Ids listed in Type without a branch here, such as 595, 976, 598 and 582, also end up
            // here.
            default:
                return "";
        }
    }

    @Override
    public String toString() {

        // Stays empty when the payload cannot be turned into a BigInteger.
        String data = "";

        try {
            // BigInteger reads the bytes as a signed big-endian number, so {0xFF} prints -1 where
            // getDataInt gives 255. An empty payload throws NumberFormatException, which leaves
            // DATA blank.
            data = new BigInteger(this.data).toString();
        } catch (NumberFormatException ignored) {

        }

        return "ID: " + this.id
                + "|DATA: " + data;

    }

    /**
     * Each entry gives an id, the payload length the SpnData(Type) constructor allocates, and an
     * English and a Portuguese display name.
     */
    public enum Type {
                FMS_SPN_ENGINE_SPEED(190, 2, "Engine Speed", "RPM") ,
                FMS_SPN_WHEEL_SPEED(84, 2, "Wheel Speed", "Sensor na Roda"),
                FMS_SPN_HIGH_RES_DISTANCE(917, 4, "High Resolution Distance", "Odômetro"),
                FMS_SPN_TAC_SPEED(1624, 2, "Tachograph Speed", "Velocidade Medida pelo Tacógrafo"),
                FMS_SPN_ENGINE_TOTAL_HOURS(247, 4, "Engine total hours of operation", "Horímetro Total"),
                FMS_SPN_FUEL_LVL_1(96, 1, "Fuel level 1", "Nível de combustível no tanque 1"),
                FMS_SPN_FUEL_LVL_2(38, 1, "Fuel level 2", "Nível de combustível no tanque 2"),
                FMS_SPN_INSTANT_FUEL_ECO(184, 2, "Instantaneous fuel economy", "Taxa de Consumo Instantâneo de Combustível"),
                FMS_SPN_ENG_TOTAL_FUEL_USED(250, 4, "Engine total fuel used", "Quantidade total de combustível consumida"),
                FMS_SPN_FUEL_RATE(183, 2, "Fuel rate", "Taxa de consumo de combustível por tempo"),
                FMS_SPN_ENG_COOLANT_TEMP(110, 1, "Engine coolant temperature", "Temperatura do Líquido de Arrefecimento do Motor"),

                FMS_SPN_AMBIENT_AIR_TEMP(171, 2, "Ambient air temperature", "Temperatura ambiente"),
                FMS_SPN_ENG_PERCENT_LOAD(92, 1, "Engine percent load at current speed", "Carga percentual do motor na velocidade atual"),
                FMS_SPN_ACTUAL_ENG_PERCENT_TORQ(513, 1, "Actual engine percent torque", "Torque real do motor"),
                FMS_SPN_ACTUAL_RETARDER_PERCENT_TORQ(520, 1, "Actual retarder – percent torque", "Torque real do freio auxiliar"),
                FMS_SPN_RETARDER_TORQ_MODE(900, 1, "Retarder torque mode", "Modo de freio auxiliar em uso"),
                FMS_SPN_ACCELERATOR_PEDAL_POS(91, 1, "Accelerator pedal position", "Posição do pedal do acelerador"),


                FMS_SPN_SERVICE_BRAKE_AIR_PRESS_1(1087, 1, "Service Brake Air pressure circuit 1", "Pressão do ar nos circuitos dos freios de serviço 1"),
                FMS_SPN_SERVICE_BRAKE_AIR_PRESS_2(1088, 1, "Service Brake Air pressure circuit 2", "Pressão do ar nos circuitos dos freios de serviço 2"),

                FMS_SPM_AFTER_TREATMENT_DIESEL_EXH_FLUID(1761, 1, "After treatment 1 Diesel Exhaust Fluid Tank 1 Level", "Nível do tanque do fluído de exaustão do diesel"),

                FMS_SPN_CRUISE_CTRL(595, 1, "Cruise controle active", "Cruise controle ativo"),
                FMS_SPN_PTO_STATE(976, 1, "PTO state", "PTO"),
                FMS_SPN_CLUTCH_SWITCH(598, 1, "Clutch switch", "Embreagem."),
                FMS_SPN_BRAKE_SWITCH(597, 1, "Brake Switch", "Freio"),

                FMS_SPN_COMB_VEHIC_WEIGHT(1760, 2, "Gross Combination Vehicle Weight", "Peso total do veículo"),
                FMS_SPN_AXLE_WEIGHT(582, 0, "Axle weight", "Peso total no eixo"),
                FMS_SPN_SERVICE_DISTANCE(914, 2, "Service Distance", "Distância até a próxima revisão"),

                FMS_SPN_VEHC_ID(237, 0, "Vehicle identification Number", "Identificação do veículo"),
                FMS_SPN_DRIVER_ID1(1625, 0, "Driver ID 1", "Identificação do Motorista 1"),
                FMS_SPN_DRIVER_ID2(1626, 0, "Driver ID 2", "Identificação do Motorista 2"),

                FMS_SPN_DRIVER_1_WORKING_STATE(1612, 1, "Driver 1 working state", "Status do motorista 1"),
                FMS_SPN_DRIVER_2_WORKING_STATE(1613, 1, "Driver 2 working state", "Status do motorista 2"),
                FMS_SPN_DRIVER_1_CARD(1615, 1, "Driver 1 card", "Cartão do motorista 1"),
                FMS_SPN_DRIVER_2_CARD(1616, 1, "Driver 2 card", "Cartão do motorista 2"),

                FMS_SPN_DRIVER_1_TIME_STATE(1617, 1, "Driver 1 time related state", "Status relacionado ao tempo do motorista 1"),
                FMS_SPN_DRIVER_2_TIME_STATE(1618, 1, "Driver 2 time related state", "Status relacionado ao tempo do motorista 2"),

                FMS_SPN_VEHICLE_OVERSPEED(1614, 1, "vehicle overspeed", "Excesso de velocidade medido pelo tacógrafo"),
                FMS_SPN_SYSTEM_EVENT(1622, 1, "System event", "Evento do tacógrafo"),

                FMS_SPN_SW_VER(2806, 4, "Software version supported", "Versão de Software"),
                /**
                 * The fallback that valueOf(int) returns for ids not listed; its own id is 0, so
                 * valueOf(0) also returns it.
                 */
                FMS_SPN_UNKNOWN(0, 0, "-", "-");


        private int id;
        private int dataLength;
        private String name;
        private String namePTBR;


        Type(int id, int dataLength, String name, String namePTBR){
            this.id = id;
            this.dataLength = dataLength;
            this.name = name;
            this.namePTBR = namePTBR;

        }

        public int getId(){
            return this.id;
        }

        public int getDataLength() {
            return dataLength;
        }

        public String getName() {
            return name;
        }

        public String getNamePTBR() {
            return namePTBR;
        }

        /**
         * Scans every entry in declaration order on each call and returns the first whose id
         * matches; the ids listed above are all distinct.
         */
        public static Type valueOf(int id) {
            for (Type n : values()) {
                if (id == n.id) {
                    return n;
                }
            }
            return FMS_SPN_UNKNOWN;
        }

    }
}
