package util;

public final class HexEncoder {

    private HexEncoder() {
    }

    public static String encode(byte[] bytes) {
        return java.util.HexFormat.of().formatHex(bytes);
    }
}
