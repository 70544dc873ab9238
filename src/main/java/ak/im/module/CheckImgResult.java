/*
 * Holds a status code, a message and a nested Data object whose fields Gson fills from a JSON
 * reply; the snake_case JSON keys are mapped to camelCase fields by annotation.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckImgResult {
    private int code;
    private Data data;
    private String message;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Carries four parallel result collections; any of them stays null when its key is missing
     * from the JSON.
     */
    public static class Data {
        /**
         * Gson reads this from the "code_res" key, not from the Java field name.
         */
        @SerializedName("code_res")
        private List<Integer> codeRes;
        private String[] match;
        private List<String> result;
        /**
         * A list of string lists, read from the "result_res" key.
         */
        @SerializedName("result_res")
        private List<List<String>> resultRes;

        public List<Integer> getCodeRes() {
            return codeRes;
        }

        public String[] getMatch() {
            return match;
        }

        public List<String> getResult() {
            return result;
        }

        public List<List<String>> getResultRes() {
            return resultRes;
        }

        public void setCodeRes(List<Integer> codeRes) {
            this.codeRes = codeRes;
        }

        public void setMatch(String[] match) {
            this.match = match;
        }

        public void setResult(List<String> result) {
            this.result = result;
        }

        public void setResultRes(List<List<String>> resultRes) {
            this.resultRes = resultRes;
        }
    }
}
