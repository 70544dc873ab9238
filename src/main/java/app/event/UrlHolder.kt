/*
 * Open class holding a url string, so other classes may subclass it and inherit `url`.
 */
package app.event

open class UrlHolder(val url: String)
