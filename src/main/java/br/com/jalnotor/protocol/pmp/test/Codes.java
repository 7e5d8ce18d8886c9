/*
 * Constants for test messages: SIZE is how many leading bytes TestMessage.decode reads as the
 * code, and the strings are three-digit codes. Each RESPONSE value is its COMMAND value plus 100,
 * for example 500 and 600, or 575 and 675. LEVEL_LOW and LEVEL_HIGH are one-character values, not
 * codes.
 */
package br.com.jalnotor.protocol.pmp.test;

public class Codes {

	/**
	 * Must equal the length of every code string here, because decode cuts exactly this many
	 * bytes.
	 */
	public static final int SIZE = 3;

	public static final String STATUS_300 = "300";

	public static final String COMMAND_500 = "500";

	public static final String COMMAND_501 = "501";

	public static final String COMMAND_502 = "502";

	public static final String COMMAND_503 = "503";

	public static final String COMMAND_504 = "504";

	public static final String COMMAND_505 = "505";

	public static final String COMMAND_506 = "506";

	public static final String COMMAND_514 = "514";

	public static final String COMMAND_515 = "515";

	public static final String COMMAND_534 = "534";

	public static final String COMMAND_554 = "554";

	public static final String COMMAND_556 = "556";

	public static final String COMMAND_565 = "565";

	public static final String COMMAND_569 = "569";

	public static final String COMMAND_570 = "570";

	public static final String COMMAND_571 = "571";

	public static final String COMMAND_572 = "572";

	public static final String COMMAND_573 = "573";

	public static final String COMMAND_575 = "575";

	public static final String RESPONSE_600 = "600";

	public static final String RESPONSE_601 = "601";

	public static final String RESPONSE_602 = "602";

	public static final String RESPONSE_603 = "603";

	public static final String RESPONSE_604 = "604";

	public static final String RESPONSE_605 = "605";

	public static final String RESPONSE_606 = "606";

	public static final String RESPONSE_614 = "614";

	public static final String RESPONSE_615 = "615";

	public static final String RESPONSE_634 = "634";

	public static final String RESPONSE_654 = "654";

	public static final String RESPONSE_656 = "656";

	public static final String RESPONSE_665 = "665";

	public static final String RESPONSE_669 = "669";

	public static final String RESPONSE_670 = "670";

	public static final String RESPONSE_671 = "671";

	public static final String RESPONSE_672 = "672";

	public static final String RESPONSE_673 = "673";

	public static final String RESPONSE_675 = "675";

	/**
	 * These values are single characters, so they do not follow SIZE.
	 */
	public static final String LEVEL_LOW = "0";

	public static final String LEVEL_HIGH = "1";

}
