package jp.elvevio.cradle.core.request;

/**
 * HTTP methods the SDK sends; the name is the request method.
 */
enum HttpMethod {
    GET,
    POST
}
