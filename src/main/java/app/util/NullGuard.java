package app.util;

public final class NullGuard {
    // Método estático que devuelve el objeto validado
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj; // devuelve obj una vez comprobado
    }
}
