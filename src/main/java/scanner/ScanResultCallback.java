package scanner;

/**
 * Receives the text that ScanImageTask read from a photo, on the main thread.
 */
public interface ScanResultCallback {

    void onScanResult(String result);
}
