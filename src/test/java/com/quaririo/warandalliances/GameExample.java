package com.quaririo.warandalliances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's part once. Starts the WA and tsdk stand-ins (and the billing stand-in),
 * builds UnityAndroid, calls InitSdk as Unity does, picks GUEST in the login dialog and prints what
 * reaches Unity. Run: mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        UnityHarness.startGame();
        String login = UnityHarness.await("login_success", "GUEST");
        System.out.println("\nWhat reached Unity:");
        for (String[] message : UnityHarness.messages()) {
            System.out.println("  " + message[0] + "." + message[1] + ": " + message[2]);
        }
        System.out.println("\nlogin_success fields:");
        for (String pair : login.split("v\\(!\\*!\\)")) {
            System.out.println("  " + pair.replace("k(!#!)", " = "));
        }
    }
}
