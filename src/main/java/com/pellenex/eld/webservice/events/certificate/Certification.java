/*
 * Stores a driver's daily log certifications in Sugar ORM and builds the requests that replace
 * them. A certified day is keyed by a certified_date string holding midnight of that day in
 * yyyy-MM-dd'T'HH:mm:ss form. fetchByDate, hasActiveCertificateForDate, getListDateUncertified and
 * buildCertificationForDate all derive that string the same way, so the format must stay in step
 * across them. A static list separately remembers, in memory only, which drivers have already seen
 * the certification alert.
 */
package com.pellenex.eld.webservice.events.certificate;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.create.CertificationRelation;
import com.pellenex.eld.webservice.events.certificate.create.CertifyRequest;
import com.pellenex.eld.webservice.events.certificate.create.NewCertification;
import com.pellenex.eld.webservice.events.fields.EventDataFields;
import com.pellenex.eld.webservice.terminal.HomeTerminal;
import com.pellenex.eld.webservice.user.Driver;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

@Table
public class Certification {

  /**
   * composeKey rebuilds this unique key on every save by joining driver id, vehicle id, occurrence
   * time and certified date with ';;;'. For driver 7, vehicle 3, occurrence O and certified date C
   * it reads 7;;;3;;;O;;;C, so two rows with the same four values collide on this column.
   */
  @SerializedName("compositeKey")
  @Unique
  String compositeKey;

  @SerializedName("driver")
  Driver driver;

  @SerializedName("vehicle")
  Vehicle vehicle;

  @SerializedName("dateTimeOccurrence")
  String dateTimeOccurrence;

  /**
   * Holds midnight of the certified day as text. The queries below match it by exact string
   * equality, or by string ordering in getListDateUncertified.
   */
  @SerializedName("certifiedDate")
  String certifiedDate;

  @SerializedName("motorCarrier")
  String motorCarrier;

  @SerializedName("sequenceId")
  long sequenceId;

  @SerializedName("shippingDocument")
  String shippingDocument;

  /**
   * A numeric string. buildCertificationForDate parses it and gives each new certification one
   * more than the day's highest code, capped at 9.
   */
  @SerializedName("eventCode")
  String eventCode;

  @SerializedName("powerUnitNumber")
  String powerUnitNumber;

  @SerializedName("timeZoneOffsetFromUTC")
  String timeZoneOffsetFromUTC;

  @SerializedName("eventTimezone")
  String eventTimezone;

  @SerializedName("active")
  boolean active;

  @SerializedName("manualVin")
  boolean manualVin;

  /**
   * Driver ids for which the certification alert has been shown. The list is shared by the whole
   * process and kept only in memory, so it starts empty on each launch; the three static methods
   * at the end read and change it.
   */
  public static List<Long> mAlertCertificationWasShowed = new ArrayList<>();

  public Certification(){}

  /**
   * Rebuilds a stored certification from a created one. The driver is the primary user's, not the
   * request's own driver relation. The vehicle is looked up locally by id, and the carrier number
   * is kept as its decimal string. compositeKey stays unset until save.
   */
  public Certification(NewCertification newCertification) {
    this.driver = User.getPrimaryUser().getPerson().getDriver();
    this.vehicle = Vehicle.getVehicleById(newCertification.getVehicle().getId());
    this.dateTimeOccurrence = newCertification.getDateTimeOccurrence();
    this.certifiedDate = newCertification.getCertifiedDate();
    this.motorCarrier = String.valueOf(newCertification.getMotorCarrier().longValue());
    this.sequenceId = newCertification.getSequenceId();
    this.shippingDocument = newCertification.getShippingDocument();
    this.eventCode = newCertification.getEventCode();
    this.powerUnitNumber = newCertification.getPowerUnitNumber();
    this.timeZoneOffsetFromUTC = newCertification.getTimeZoneOffsetFromUTC();
    this.eventTimezone = newCertification.getEventTimezone();
    this.active = newCertification.isActive();
    this.manualVin = newCertification.isManualVin();
  }

  public Driver getDriver() {
    return driver;
  }

  public void setDriver(Driver driver) {
    this.driver = driver;
  }

  public Vehicle getVehicle() {
    return vehicle;
  }

  public void setVehicle(Vehicle vehicle) {
    this.vehicle = vehicle;
  }

  public String getDateTimeOccurrence() {
    return dateTimeOccurrence;
  }

  public void setDateTimeOccurrence(String dateTimeOccurrence) {
    this.dateTimeOccurrence = dateTimeOccurrence;
  }

  public String getCertifiedDate() {
    return certifiedDate;
  }

  public void setCertifiedDate(String certifiedDate) {
    this.certifiedDate = certifiedDate;
  }

  public String getMotorCarrier() {
    return motorCarrier;
  }

  public void setMotorCarrier(String motorCarrier) {
    this.motorCarrier = motorCarrier;
  }

  public String getShippingDocument() {
    return shippingDocument;
  }

  public void setShippingDocument(String shippingDocument) {
    this.shippingDocument = shippingDocument;
  }

  public long getSequenceId() {
    return sequenceId;
  }

  public void setSequenceId(long sequenceId) {
    this.sequenceId = sequenceId;
  }

  public String getEventCode() {
    return eventCode;
  }

  public void setEventCode(String eventCode) {
    this.eventCode = eventCode;
  }

  public String getPowerUnitNumber() {
    return powerUnitNumber;
  }

  public void setPowerUnitNumber(String powerUnitNumber) {
    this.powerUnitNumber = powerUnitNumber;
  }

  public String getTimeZoneOffsetFromUTC() {
    return timeZoneOffsetFromUTC;
  }

  public void setTimeZoneOffsetFromUTC(String timeZoneOffsetFromUTC) {
    this.timeZoneOffsetFromUTC = timeZoneOffsetFromUTC;
  }

  public String getEventTimezone() {
    return eventTimezone;
  }

  public void setEventTimezone(String eventTimezone) {
    this.eventTimezone = eventTimezone;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isManualVin() {
    return manualVin;
  }

  public void setManualVin(boolean manualVin) {
    this.manualVin = manualVin;
  }

  /**
   * Reads both the driver and vehicle ids, so both must be set. A null occurrence or certified
   * date becomes the text null inside the key.
   */
  public void composeKey() {
    this.compositeKey = getDriver().getId()+";;;"+getVehicle().getId()+";;;"+getDateTimeOccurrence()+";;;"+getCertifiedDate();
  }

  public void setCompositeKey(String compositeKey) {
    this.compositeKey = compositeKey;
  }

  /**
   * Rebuilds the key first so the unique column matches the current driver, vehicle and dates
   * before the row is written.
   */
  public void save() {
    composeKey();
    SugarRecord.save(this);
  }

  /**
   * Turns the event date into midnight of its day and returns the driver's certifications stored
   * under exactly that string. Active and inactive rows are both returned, newest occurrence
   * first.
   */
  public static List<Certification> fetchByDate(String eventDate, long driverId) {
    Calendar eventCal = Event.eventDateToCalendar(eventDate);
    DateUtils.setToMidnight(eventCal);

    String certifiedDate = DateUtils.millisToDateString(eventCal.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

    return Select.from(Certification.class)
            .where(new Condition("driver").eq(driverId))
            .and(new Condition("certified_date").eq(certifiedDate))
            .orderBy("date_time_occurrence DESC")
            .list();
  }

  /**
   * Matches the day the same way as fetchByDate but counts only rows whose active column is 1; any
   * such row makes the day certified.
   */
  public static boolean hasActiveCertificateForDate(String eventDate, long driverId) {
    Calendar eventCal = Event.eventDateToCalendar(eventDate);
    DateUtils.setToMidnight(eventCal);

    String certifiedDate = DateUtils.millisToDateString(eventCal.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
    long selectCount = Select.from(Certification.class)
            .where(new Condition("driver").eq(driverId))
            .and(new Condition("certified_date").eq(certifiedDate))
            .and(new Condition("active").eq(1))
            .count();

    Timber.d("Fetching for certifiedDate "+certifiedDate+" / count "+selectCount);

    return selectCount > 0;
  }

  /**
   * Lists, oldest first and formatted as event dates, the days in a 33-day window ending today
   * that have no active certification for the driver. The window starts at midnight 32 days ago,
   * and the loop steps one day at a time through today, so a driver with no stored certifications
   * gets all 33 days.
   */
  public static List<String> getListDateUncertified(long driverId) {

    Calendar numDaysAgo = Calendar.getInstance();
    DateUtils.setToMidnight(numDaysAgo);
    numDaysAgo.add(Calendar.DATE, -32);
    String startDate = DateUtils.millisToDateString(numDaysAgo.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

    // Only dates strictly after the day before the start are loaded, so the first day of the window
    // is included.
    Calendar dayBeforeStart = (Calendar) numDaysAgo.clone();
    dayBeforeStart.add(Calendar.DATE, -1);
    String queryStartDate = DateUtils.millisToDateString(dayBeforeStart.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
    // The gt condition on the day before compares strings as text. That ordering matches time
    // order because the pattern is fixed-width and starts with the year. There is no upper bound,
    // so later rows load too, but they never equal a walked day.
    List<Certification> listCerts = Select.from(Certification.class)
            .where(new Condition("certified_date").gt(queryStartDate))
            .and(new Condition("driver").eq(driverId))
            .and(new Condition("active").eq(1))
            .groupBy("certified_date")
            .orderBy("certified_date")
            .list();

    List<String> certDates = new ArrayList<>();

    List<String> uncerts = new ArrayList<>();

    for(Certification cert : listCerts) {
      if (certDates.contains(cert.getCertifiedDate())) {
        continue;
      }
      certDates.add(cert.getCertifiedDate());
    }

    Timber.d("Start DateTime Uncertification: " + startDate + "/ list certification size: "+listCerts.size());

    // Walk each day from the start date up to today.
    for (int i = 0; i <= 32; i++) {
      String certifiedDateFormat = DateUtils.millisToDateString(numDaysAgo.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
      String eldUiDate = Event.calendarToEventDate(numDaysAgo);
      Timber.d("Fetching: dateFormatted " + certifiedDateFormat + " / " + eldUiDate);

      // A day is uncertified when its midnight string is absent from certDates. The second check
      // keeps an event date from being listed twice.
      if (!certDates.contains(certifiedDateFormat) && !uncerts.contains(eldUiDate)) {
        uncerts.add(eldUiDate);
      }
      numDaysAgo.add(Calendar.DATE, 1);
      // Change to start of Midnight
      DateUtils.setToMidnight(numDaysAgo);
    }

    Timber.d("List Uncertified Dates: "+ Arrays.toString(uncerts.toArray()));
    Timber.d("List Certified Dates: "+ Arrays.toString(certDates.toArray()));

    return uncerts;
  }

  /**
   * Builds a request that deactivates the day's active certifications for the driver and, unless
   * inactivateOnly is set, inserts fresh active ones. The method itself saves no certification.
   * Each new certification draws its own number from EventHelper.Sequencer.getNewSeqNumber.
   */
  public static CertifyRequest buildCertificationForDate(Context context, String eventDate, long driverId,
                                                         boolean inactivateOnly  ) {

    CertifyRequest certifyRequest = new CertifyRequest();

    List<Event> dailyEvents = Event.fetchByDate(eventDate, driverId);
    List<Certification> currentCertifications = fetchByDate(eventDate, driverId);

    List<NewCertification> newCertifications = new ArrayList<>();
    List<Certification> inactiveCertifications = new ArrayList<>();
    int newEventCode = 0;
    // Every certification of the day, inactive ones included, feeds the highest event code, so
    // deactivated history still raises the next code. Only active ones are cleared of their key
    // and flagged inactive for the request. A non-numeric stored code makes parseInt throw.
    for(Certification certification : currentCertifications) {
      Timber.d("Major event code: "+newEventCode+" / cert "+certification.getEventCode());
      if (newEventCode < Integer.parseInt(certification.getEventCode())) {
        newEventCode = Integer.parseInt(certification.getEventCode());
      }

      if (!certification.isActive()) {
        continue;
      }

      // These rows change in memory only; nothing here writes them back.
      certification.setCompositeKey(null);
      certification.setActive(false);
      inactiveCertifications.add(certification);
    }
    certifyRequest.setInactivateCertificates(inactiveCertifications);

    // In inactivate-only mode the insert list is an empty list, not null.
    if (inactivateOnly) {
      certifyRequest.setInsertCertificates(newCertifications);
      return certifyRequest;
    }

    Timber.d("Major event code Before : "+ newEventCode);
    // The next code is one more than the highest seen, capped at 9. With no prior certification
    // the code is 1; codes 1 and 2 give 3; an existing 9 gives 9 again.
    newEventCode = newEventCode + 1;
    Timber.d("Major event code Final : "+newEventCode);
    if (newEventCode > 9) {
      newEventCode = 9;
    }

    String dateTimeOccurrence = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss","UTC");
    String certifiedDate = getCertifiedDateFromEventDate(eventDate);

    User user = User.getPrimaryUser();
    String timeZoneOffsetToUse = user.getTimeZoneOffsetStr();
    List<String> vins = new ArrayList<>();
    Vehicle currentVehicle = Vehicle.getCurrentVehicle();
    long usdot = 0;

    EventDataFields field;

    HomeTerminal homeTerminal = user.getHomeTerminal();

    // When the day has events, only the loop below creates certifications. When it has none, one
    // certification is built here for the current vehicle, so an empty day can still be certified.
    if (!dailyEvents.isEmpty()) {

      Vehicle vehicleByVin = Vehicle.getVehicleByVinAndAccount(dailyEvents.get(0).getVehicleVin(),
              dailyEvents.get(0).getAccountId());

      field = EventDataFields.getCurrentEventDataFields();

    } else {
      currentVehicle = Vehicle.getCurrentVehicle();
      field = EventDataFields.getCurrentEventDataFields();

      NewCertification newCertification = new NewCertification();

      // The carrier number comes from the current account or partner when either exists, otherwise
      // from the current vehicle's account.
      if (Account.getCurrentAccount() != null || Account.getCurrentPartner() != null) {
        usdot = Account.getCurrentUsDot();
      } else if (currentVehicle != null) {
        usdot = currentVehicle.getAccount().getUsdot();
      }
      newCertification.setSequenceId(new Long(EventHelper.Sequencer.getNewSeqNumber(context)));
      newCertification.setMotorCarrier(usdot);
      newCertification.setCertifiedDate(certifiedDate);
      newCertification.setEventCode(String.valueOf(newEventCode));
      newCertification.setVehicle(new CertificationRelation(currentVehicle.getId()));
      newCertification.setDriver(new CertificationRelation(driverId));
      newCertification.setDateTimeOccurrence(dateTimeOccurrence);
      // The shipping number and power unit come from the current event data fields when present.
      // Without them, the shipping document is null and the power unit falls back to the vehicle's
      // own.
      String shippingNumber = field == null ? null : field.getShippingNumber();
      newCertification.setShippingDocument(shippingNumber);
      String powerNumber = field == null ? currentVehicle.getPowerUnitNumber() : field.getPowerUnitNumber();
      newCertification.setPowerUnitNumber(powerNumber);
      newCertification.setTimeZoneOffsetFromUTC(timeZoneOffsetToUse);
      newCertification.setActive(true);
      newCertification.setManualVin(Vehicle.isManualVin());
      if(homeTerminal != null) {
        newCertification.setEventTimezone(homeTerminal.getAvailableZone().getMnemonic());
      }
      newCertifications.add(newCertification);
    }

    // Creates one certification per distinct VIN among the day's events, in event order. The VIN
    // is recorded before the lookup, so a VIN with no matching vehicle for its event's account is
    // skipped for all later events too. A day whose VINs all fail to match gets no new
    // certification.
    for(Event e : dailyEvents){
      if (!vins.contains(e.getVehicleVin())) {
        vins.add(e.getVehicleVin());

        Vehicle vehicleByVin = Vehicle.getVehicleByVinAndAccount(e.getVehicleVin(),
                e.getAccountId());

        if (vehicleByVin == null) {
          continue; // try next event
        }

        NewCertification newCertification = new NewCertification();
        // After the null skip above, the vehicle check cannot fail. So when there is no current
        // account or partner, the carrier number is always this vehicle's account's.
        if (Account.getCurrentAccount() != null || Account.getCurrentPartner() != null) {
          usdot = Account.getCurrentUsDot();
        } else if (vehicleByVin != null) {
          usdot = vehicleByVin.getAccount().getUsdot();
        }
        newCertification.setSequenceId(new Long(EventHelper.Sequencer.getNewSeqNumber(context)));
        newCertification.setMotorCarrier(usdot);
        newCertification.setCertifiedDate(certifiedDate);
        newCertification.setEventCode(String.valueOf(newEventCode));
        newCertification.setVehicle(new CertificationRelation(vehicleByVin.getId()));
        newCertification.setDriver(new CertificationRelation(driverId));
        newCertification.setDateTimeOccurrence(dateTimeOccurrence);
        String shippingNumber = field == null ? null : field.getShippingNumber();
        newCertification.setShippingDocument(shippingNumber);
        String powerNumber = field == null ? vehicleByVin.getPowerUnitNumber() : field.getPowerUnitNumber();
        newCertification.setPowerUnitNumber(powerNumber);
        newCertification.setTimeZoneOffsetFromUTC(timeZoneOffsetToUse);
        newCertification.setActive(true);
        newCertification.setManualVin(Vehicle.isManualVin());
        if(homeTerminal != null) {
          newCertification.setEventTimezone(homeTerminal.getAvailableZone().getMnemonic());
        }
        newCertifications.add(newCertification);
      }
    }


    certifyRequest.setInsertCertificates(newCertifications);
    Timber.d("certification: "+new Gson().toJson(certifyRequest));

    return certifyRequest;
  }

  /**
   * Midnight of the event day, as fetchByDate, hasActiveCertificateForDate and
   * getListDateUncertified read the stored certified dates.
   */
  private static String getCertifiedDateFromEventDate(String eventDate) {
    Calendar eventCal = Event.eventDateToCalendar(eventDate);
    DateUtils.setToMidnight(eventCal);
    String formattedDate = DateUtils.millisToDateString(eventCal.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

    Timber.d("getCertifiedDateFromEventDate: " + formattedDate + " / " + eventDate +
      " / " + Event.getTimezoneOffset(eventCal)/1000/60/60);
    return formattedDate;
  }

  /**
   * driverId is boxed to Long, so contains compares by value.
   */
  public static boolean alertCertificationWasShowed(long driverId) {
    if (mAlertCertificationWasShowed.contains(driverId)) return true;

    return false;
  }
  
  /**
   * Stores each driver id at most once, which lets removeAlertCertificationShowed stop at the
   * first match.
   */
  public static void setAlertCertificationWasShowed(long driverId) {
    if (!mAlertCertificationWasShowed.contains(driverId)) {
      mAlertCertificationWasShowed.add(driverId);
    }
  }

  /**
   * Each boxed entry is unboxed and compared by value. Removal goes by int index, so
   * List.remove(int) is the overload called. Only the first match is removed, which is enough
   * because setAlertCertificationWasShowed adds no duplicates.
   */
  public static void removeAlertCertificationShowed(long driverId) {
    for (int i = 0; i<mAlertCertificationWasShowed.size(); i++) {
      Timber.d("mAlertCertificationWasShowed get(i) = "+mAlertCertificationWasShowed.get(i) + " / driverId " + driverId);
      if (mAlertCertificationWasShowed.get(i) == driverId) {
        Timber.d("mAlertCertificationWasShowed get(i) = "+mAlertCertificationWasShowed.get(i) + " / driverId " + driverId + " YEAHHH ");
        mAlertCertificationWasShowed.remove(i);
        break;
      }
    }
  }
}
