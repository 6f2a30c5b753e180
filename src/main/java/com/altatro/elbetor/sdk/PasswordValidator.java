/*
 * Checks a password against one of four numbered strength levels, each adding rules to the one
 * below; every method is static and keeps no state.
 */
package com.altatro.elbetor.sdk;

class PasswordValidator {

    /**
     * Unknown levels such as 4 or -1 match no case and return false; the password must be
     * non-null. For example, "abcdefgh" fails level 2 for lack of an uppercase letter, and
     * "Abcdefg1" passes level 3.
     */
    protected static boolean isPasswordValid(String password, int securityLevel) {
        boolean result = false;
        switch (securityLevel) {
            // levels 0 and 1 only require a minimum length
            case 0:
            case 1:
                result = password.length() >= 6;
                break;

            case 2:
                result = (password.length() >= 8 && hasUppercase(password) && hasLowercase(password));
                break;

            case 3:
                result = (password.length() >= 8 && hasUppercase(password) && hasLowercase(password)
                        && hasDigit(password));
                break;
        }

        return result;
    }

    private static boolean hasUppercase(String password) {
        return password.matches(".*[A-Z].*");
    }

    private static boolean hasLowercase(String password) {
        return password.matches(".*[a-z].*");
    }

    private static boolean hasDigit(String password) {
        return password.matches(".*[0-9].*");
    }

}
