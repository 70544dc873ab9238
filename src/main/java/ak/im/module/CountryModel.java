package ak.im.module;

/**
 * A country in the country code list: its name, dialing code ("+" and digits) and region code,
 * with the name's pinyin and first letter for sorting and searching.
 */
public class CountryModel {

    public String countryName;
    public String countryNumber;
    public String region;
    public String countryNamePinYin;
    public String countryNameFirstLetter;

    public CountryModel(String countryName, String countryNumber, String countryRegion) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.region = countryRegion;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    public String getCountryNameFirstLetter() {
        return countryNameFirstLetter;
    }
}
