package com.ftcomm.www.http;

/**
 * One response: the code (HTTP status, or -101 when the server could not be reached), the body,
 * and the trans data of the request (ext).
 */
public class FtResponse {

    private final int code;
    /**
     * The only mutable field, so response filters can replace the body.
     */
    private String body;
    private final String ext;

    public FtResponse(int code, String body, String ext) {
        this.code = code;
        this.body = body;
        this.ext = ext;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return "FtResponse{code=" + code + ", body=" + body + ", ext=" + ext + "}";
    }
}
