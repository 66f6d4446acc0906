/*
 * Retrofit interface whose calls each GET the full URL passed in and emit the decoded body as an
 * RxJava Observable.
 */
package com.tellato.gallery_library.service;

import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.SingleValueData;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

public interface FireBaseLogicService {

    @GET()
    Observable<FirebasePaintingData[]> getPaintings(@Url String url);

    @GET()
    Observable<SingleValueData> getSingleValue(@Url String url);
}
