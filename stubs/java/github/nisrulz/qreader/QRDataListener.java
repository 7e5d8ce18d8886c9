// Stand-in for github.nisrulz.qreader.QRDataListener (the QREader library is not served): receives
// the text of each QR code found, on a worker thread.
package github.nisrulz.qreader;

public interface QRDataListener {

    void onDetected(String data);
}
