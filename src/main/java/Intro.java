/**
 * Built once by Main's constructor and dropped: nothing reads it, so it holds nothing.
 */
public final class Intro {
}
