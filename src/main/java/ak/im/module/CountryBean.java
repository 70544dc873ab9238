/*
 * Gson-mapped container of four lists of string lists, one per language tag in the JSON.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryBean{
    /**
     * Hyphenated JSON keys such as "zh-hans" can't be Java identifiers, so they are mapped onto
     * underscore field names.
     */
    @SerializedName("zh-hans")
    private List<List<String>> zh_hans;
    @SerializedName("zh-hant")
    private List<List<String>> zh_hant;
    /**
     * Each entry is an inner list of strings; a key absent from the JSON leaves its field null.
     */
    @SerializedName("en")
    private List<List<String>> en;
    @SerializedName("vi")
    private List<List<String>> vi;

    public List<List<String>> getEn() {
        return en;
    }

    public List<List<String>> getVi() {
        return vi;
    }

    public List<List<String>> getZh_hans() { return zh_hans; }

    public List<List<String>> getZh_hant() {
        return zh_hant;
    }

    public void setEn(List<List<String>> en) {
        this.en = en;
    }

    public void setVi(List<List<String>> vi) {
        this.vi = vi;
    }

    public void setZh_hans(List<List<String>> zh_hans) {
        this.zh_hans = zh_hans;
    }

    public void setZh_hant(List<List<String>> zh_hant) { this.zh_hant = zh_hant; }


    /**
     * Prints all four lists, mainly useful for logging.
     */
    @Override
    public String toString() {
        return "CountryBean{" +
                "zh_hans=" + zh_hans +
                ", zh_hant=" + zh_hant +
                ", en=" + en +
                ", vi=" + vi +
                '}';
    }
}
