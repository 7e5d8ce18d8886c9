/*
 * Describes a report order that is both stored locally with Sugar ORM and sent as JSON. Before
 * storing, save flattens the nested installation and account into the deviceId, deviceKey and
 * reportOrderAccountId columns. For upload, buildReportOrderToUpload rebuilds the nested objects
 * from those columns. The expected order is: set the installation and account, call save, later
 * call fetchOlderPendingReportOrder, and upload the copy that buildReportOrderToUpload returns.
 */
package com.pellenex.eld.webservice.inspection;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;

@Table
public class ReportOrder implements Serializable {

    @SerializedName("id")
    private Long id;

    @SerializedName("login")
    private String login;

    @SerializedName("dateCreation")
    private String dateCreation;

    @SerializedName("transferMethod")
    private String transferMethod;

    @SerializedName("ccNotEncrypted")
    private String ccNotEncrypted;

    /**
     * Sugar ORM skips this field, so after a load it is null, and only deviceId and deviceKey keep
     * the device identity.
     */
    @Ignore
    @SerializedName("installation")
    private Installation installation;

    /**
     * Flat columns filled from installation by prepareToSave; buildReportOrderToUpload reads them
     * back.
     */
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("device_key")
    private String deviceKey;

    @SerializedName("report_order_account_id")
    private Long reportOrderAccountId;

    /**
     * Not persisted; its id survives only as reportOrderAccountId.
     */
    @Ignore
    @SerializedName("account")
    private ReportOrderAccount account;

    @SerializedName("outputFileComment")
    private String outputFileComment;

    @SerializedName("usrtkn")
    private String usrtkn;

    /**
     * New orders start pending; fetchOlderPendingReportOrder matches this as the stored value 1.
     */
    @SerializedName("pending")
    private Boolean pending = true;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    public String getTransferMethod() {
        return transferMethod;
    }

    public void setTransferMethod(String transferMethod) {
        this.transferMethod = transferMethod;
    }

    public String getCcNotEncrypted() {
        return ccNotEncrypted;
    }

    public void setCcNotEncrypted(String ccNotEncrypted) {
        this.ccNotEncrypted = ccNotEncrypted;
    }

    public Installation getInstallation() {
        return installation;
    }

    public void setInstallation(Installation installation) {
        this.installation = installation;
    }

    public ReportOrderAccount getAccount() {
        return account;
    }

    public void setAccount(ReportOrderAccount account) {
        this.account = account;
    }

    public String getOutputFileComment() {
        return outputFileComment;
    }

    public void setOutputFileComment(String outputFileComment) {
        this.outputFileComment = outputFileComment;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public Long getReportOrderAccountId() {
        return reportOrderAccountId;
    }

    public void setReportOrderAccountId(Long reportOrderAccountId) {
        this.reportOrderAccountId = reportOrderAccountId;
    }

    public Boolean getPending() {
        return pending;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    public String getUsrtkn() {
        return usrtkn;
    }

    public void setUsrtkn(String usrtkn) {
        this.usrtkn = usrtkn;
    }

    /**
     * Flattening must run first, or the stored row would lack device and account data.
     */
    public void save() {
        prepareToSave();
        SugarRecord.save(this);
    }

    /**
     * Requires both installation and account to be non-null; either being null throws
     * NullPointerException and nothing is saved.
     */
    private void prepareToSave() {
        this.deviceId = this.installation.deviceId;
        this.deviceKey = this.installation.deviceKey;
        this.reportOrderAccountId = getAccount().id;
    }

    /**
     * Builds a fresh object rather than changing this one, so the stored row keeps its flat
     * fields. Only the fields the server needs are copied; id and usrtkn stay null.
     */
    public ReportOrder buildReportOrderToUpload() {
        ReportOrder reportOrder = new ReportOrder();

        reportOrder.login = this.login;
        reportOrder.dateCreation = this.dateCreation;
        reportOrder.transferMethod = this.transferMethod;
        reportOrder.ccNotEncrypted = this.ccNotEncrypted;
        reportOrder.outputFileComment = this.outputFileComment;
        // Gson omits null fields by default, so pending is left out of the uploaded JSON.
        reportOrder.pending = null;
        reportOrder.installation = new Installation(this.deviceId, this.deviceKey);
        reportOrder.account = new ReportOrderAccount(this.reportOrderAccountId);

        return reportOrder;
    }

    /**
     * Orders by the dateCreation string, so "oldest" holds only if dates are stored in a format
     * that sorts correctly as text.
     */
    public static ReportOrder fetchOlderPendingReportOrder(){

        return Select.from(ReportOrder.class)
                .where(new Condition("pending").eq(1))
                .orderBy("date_creation ASC")
                .limit("1")
                .first();
    }
}
