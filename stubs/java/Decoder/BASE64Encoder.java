// Stand-in for the "Decoder" jar's BASE64Encoder: hands on to java.util.Base64.
package Decoder;

public class BASE64Encoder {
    public String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
