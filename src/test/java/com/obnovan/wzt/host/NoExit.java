package com.obnovan.wzt.host;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * The host's part for a screen that ends the process (MeActivity's 退出 calls System.exit(0)): in
 * the classes a test instruments (@Config(instrumentedPackages = …)), this runner turns
 * System.exit into a note, the system property EXIT, the way Robolectric itself intercepts
 * System calls, so that the test's JVM goes on.
 */
public class NoExit extends RobolectricTestRunner {
    public static final String EXIT = "wzt.exit.status";

    public NoExit(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> all = new ArrayList<>(super.findInterceptors());
        all.add(new Exit());
        return all;
    }

    /** Robolectric makes its own instance of an interceptor, so this one has a public no-arg constructor. */
    public static class Exit extends Interceptor {
        public Exit() {
            super(new MethodRef("java.lang.System", "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> {
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(Exit.class, "exit", type);
        }

        public static void exit(int status) {
            System.setProperty(EXIT, String.valueOf(status));
        }
    }
}
