/*
 * Gson fills trans with one translated sentence piece from the free endpoint.
 */
package solmenia.app.translatez.network.response;

public class SentenceFree {
    private String trans;

    public String getTrans() {
        return trans;
    }
}
