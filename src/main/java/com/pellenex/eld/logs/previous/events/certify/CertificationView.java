/*
 * Callbacks a certification screen receives for fetching certificates and for creating one, on top
 * of BaseView's callbacks.
 */
package com.pellenex.eld.logs.previous.events.certify;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.events.certificate.Certification;

import java.util.List;

public interface CertificationView extends BaseView {
    void onFetchCertificationSuccess(List<Certification> certifications);
    void onFetchCertificationError(String msg);
    void onCreateCertificationSuccess(Certification certification);
    void onCreateCertificationError();
}
