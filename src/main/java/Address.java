/**
 * Holds a postal address as a Place of the address type, choosing "US" or "CA" as its country from
 * the province and postal code, trimming a US ZIP+4 code to five characters and building a label
 * when none is given. serialize writes the fields as an '&'-separated record, and fromRecord
 * rebuilds one from its tokens, with or without a two-letter country token. toDisplayString and
 * formatLabel turn the same fields into screen text.
 */
public class Address extends Place {
	public String province;
	public String postalCode;
	public String country;

	public static String provinceCodes = "NL PE NS NB ON QC MB NU SK AB BC NT NT";

	public Address(String _street, String _city, String _province, String _postalCode) {
		super(TYPE_ADDRESS, "" /* no label */, 0 /* GPS latitude */, 0 /* GPS longitude */);
		// The country starts as "US" and becomes "CA" only when looksCanadian matches.
		String _country = "US";
        if (looksCanadian(_province, _postalCode)) {
            _country = "CA";
        }
		init("", _street, _city, _province, _postalCode, _country);
	}

	public Address(String _label, double _gpsLatitude, double _gpsLongitude,
			String _street, String _city, String _province, String _postalCode, 
			String _country) {
		super(TYPE_ADDRESS, _label, _gpsLatitude, _gpsLongitude);
        // A country passed in is still replaced by "CA" when the codes look Canadian, so "US" with
        // postal code "K1A 0B1" is stored as "CA".
        if (looksCanadian(_province, _postalCode)) {
        	_country = "CA";
        }
		init(_label, _street, _city, _province, _postalCode, _country);
	}

	private void init(	String _label,
						String _street, String _city, String _province, String _postalCode, 
						String _country) {
		street = _street; 
		city = _city; 
		province = _province;
		postalCode = _postalCode;
		country = _country;
		
		/* Trim off ZIP+4 when appropriate. */
		if (country.equals("US") &&
					(postalCode.length() > 5)) {
				// The country is settled before this step, so only US codes are cut: "12345-6789"
				// becomes "12345", while a Canadian "K1A 0B1" keeps its length.
				postalCode = postalCode.substring(0, 5);
		}		
		// formatLabel reads the fields assigned above, so the label must be built last.
		name = "".equals(_label) ? formatLabel() : _label;		
	}

	/**
	 * Decides by elimination: a postal code that parses as an int is never Canadian. Otherwise it
	 * is Canadian when it has 7 characters with a space at index 3, when it has 6 characters, or
	 * when the province is two letters found in provinceCodes after upper-casing (so "on"
	 * matches). For example, "M5V3L9" fails to parse and has length 6, so it gives true.
	 */
	private static boolean looksCanadian(String _province, String _postalCode) {
		try {
			// The parse serves only as a test, and the value is discarded; "12345-6789" fails it
			// and falls through to the length and province checks.
			int zip = Integer.parseInt(_postalCode);
			return false;
		} catch (Throwable t) {
			/* Postal code with a space between the 3rd and 4th characters. */
			if (_postalCode.length() == 7 && (_postalCode.charAt(3) == ' ')) {
				return true;
			}
			if (_postalCode.length() == 6) { // letters look like non-digits
           	    return true; 
			}
			if (_province.length() == 2) {
				// look up in Canadian province table
				if (provinceCodes.indexOf(_province.toUpperCase()) > -1) {
					return true;
				}
			}
			return false;
		}
	}
	
	public final String toDisplayString() {
		String s_street = street;
		String s_city = city;
		String s_province = province;
		String s_postalCode = postalCode;

		// A comma follows the city only when a province follows too, giving "Ottawa, ON K1A0B1" on
		// the line below the street.
		if (0 != s_city.length() && 0 != s_province.length()) {
			s_city += ",";				
	    }
	    if (!"".equals(s_street))
		    s_street += "\n";
		if (!"".equals(s_city))
		    s_city += " ";
		if (!"".equals(s_province))
		    s_province += " ";
		
		return s_street + s_city + s_province + s_postalCode;
	}

	/**
	 * Appends the address fields to the base serialization.
	 */
	public final String serialize() {
		// An empty name is filled with "street, city" before super.serialize() runs.
		if (name == null || name.length() == 0) {
			name = street + ", " + city;
		}
		StringBuffer out = new StringBuffer(super.serialize());
		out.append("&");
		out.append(UrlEncoder.encode(street));
		out.append("&");
		out.append(UrlEncoder.encode(city));
		out.append("&");
		// Province, country and postal code are written as they are, while street, city and
		// category go through UrlEncoder.
		out.append(province);
		out.append("&");
		out.append(country);
		out.append("&");
		out.append(postalCode);
		out.append("&");
		// The final '&' is always written, so with a null category the record ends in an empty
		// field.
		if (category != null) {
			out.append(UrlEncoder.encode(category));
		}
		return out.toString();
	}

	/**
	 * Assemble an Address record which has been split into its tokens.
	 * @param fields the tokens of the record
	 * @return the new address, or null if there are too few tokens
	 */
	public static Address fromRecord(String [] fields) {
		if (fields.length < 8) {
			
			return null;
		}
		// A two-character token at index 7 is taken as the country, which shifts the postal code
		// to index 8. With "ON","CA","K1A0B1" at 6–8 and nine tokens, the country is CA, pos ends
		// at 9 and the category defaults to "L".
		boolean hasCountry = (fields[7].length() == 2);
		if (hasCountry && fields.length < 9) {
			return null;
		}
		int originalEntryId = Integer.parseInt(fields[0]);
		double gpsLatitude = Double.parseDouble(fields[1]);
		double gpsLongitude = Double.parseDouble(fields[2]);
		String label = UrlDecoder.decode(fields[3]);
		String street = UrlDecoder.decode(fields[4]);
		String city = UrlDecoder.decode(fields[5]);
		String province = fields[6];
		int pos = 7;
		String country = "US";
		if (hasCountry) {
			country = fields[pos++];
		}
		String postalCode = fields[pos++];
		String address_category = "";
		if (fields.length >= pos +1) {
			address_category = fields[pos];
		}
		
		Address entry = (new Address(label, gpsLatitude, gpsLongitude,
				street, city, province, postalCode, country));
		// An empty or absent category token becomes "L".
		entry.category = (address_category.length() > 0 ? address_category : "L");
		return entry;
	}
	
	/**
	 * Joins the non-empty fields with ", " by case. Street and city win over everything else, city
	 * alone adds the province or else the postal code, and with every field empty the result is
	 * the postal code itself.
	 */
	public final String formatLabel() {
		StringBuffer sbLabel = new StringBuffer();
		if ("".equals(street)) {
			if ("".equals(city)) {
				if ("".equals(province)) {
					sbLabel.append(postalCode);
				}
				else {
					if ("".equals(postalCode)) {
						sbLabel.append(province);
					}
					else {
						sbLabel.append(postalCode + ", " + province);
					}						
				}						
			}
			else { // city
				if ("".equals(province)) {
					if ("".equals(postalCode)) {
						sbLabel.append(city);
					}
					else {
						sbLabel.append(city + ", " + postalCode);
					}
				}
				else {
					sbLabel.append(city + ", " + province);
				}
			}
		}
		else if ("".equals(city)) {
			if ("".equals(province)) {
				if ("".equals(postalCode)) {
					sbLabel.append(street);
				}
				else {
					sbLabel.append(street + ", " + postalCode);
				}
			}
			else {
				sbLabel.append(street + ", " + province);
				if (!"".equals(postalCode)) {
					sbLabel.append(", " + postalCode);
				}
			}
		}
		else {
			// When both street and city are present, province and postal code are left out of the
			// label.
			sbLabel.append(street + ", " + city);						
		}
		return sbLabel.toString();		
	}
	
	public final boolean hasDetails()
	{
	    final int MIN_ZIP_LENGTH = 4;
        final int MIN_CITY_LENGTH = 1;
	    
		// True when the postal code is longer than 4 characters, or when city and province both
		// exceed 1 character; city "Ottawa" with province "ON" passes without a postal code.
		if( ((postalCode != null) && (postalCode.length() > MIN_ZIP_LENGTH)) 
            ||
			(((city != null) && (city.length() > MIN_CITY_LENGTH)) && 
             ((province != null) && (province.length() > MIN_CITY_LENGTH)) ) )
        {
            return true;
        }
      
        return false;
	}
}
