package dev.zero.application.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory placed before Gson: an empty response body converts to null instead
 * of failing in the JSON parser; any other body goes to the next converter.
 */
public class NullOnEmptyConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return body -> {
            // A chunked body reports length -1, so also look whether any byte arrives.
            if (body.contentLength() == 0 || body.source().exhausted()) {
                body.close();
                return null;
            }
            return delegate.convert(body);
        };
    }
}
