// Stand-in for the asyncProcess library's callback interface.
package asyncProcess;

public interface AsyncResponse {
    void processFinish(String output);

    void processStringCallBack(String value);

    void processUpdate(int value);
}
