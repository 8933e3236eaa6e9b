/*
 * Fetches the country list as a CountryInfo through a SecuredRequest, with no parameters.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.CountryInfo

public class GetCountriesRequest : SecuredRequest<CountryInfo>("api/Country/GetCountries", 0, CountryInfo::class.java) {

}
