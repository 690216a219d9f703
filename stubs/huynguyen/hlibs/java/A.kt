// Stand-in for an outside library.
package huynguyen.hlibs.java

fun interface A<T> {
    fun a(value: T)
}
