/*
 * Runs a fixed command and returns each line it writes to standard output as one list element. The
 * only command defined asks which for an su binary, so a non-empty list means one was found on the
 * search path. Returns null when the process cannot be started; a read error just ends the output
 * early.
 */
package com.valritix.mbcphone.application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ShellCommandRunner {

    public enum ShellCommand {

        /**
         * The argument array goes straight to Runtime.exec, so no shell parses it.
         */
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        String[] command;

        ShellCommand(String[] command) {
            this.command = command;
        }

    }

    public ArrayList<String> execute(ShellCommand shellCommand) {

        ArrayList<String> fullResponse = new ArrayList<String>();
        Process process = null;

        try {

            process = Runtime.getRuntime().exec(shellCommand.command);

        } catch (Exception e) {

            return null;

        }

        BufferedWriter out = new BufferedWriter(
                new OutputStreamWriter(process.getOutputStream()));
        BufferedReader in = new BufferedReader(
                new InputStreamReader(process.getInputStream()));

        // readLine returns null only once the process closes its output. The finally block then
        // closes each stream and destroys the process, ignoring any close errors.
        try {

            String response;

            while ((response = in.readLine()) != null) {

                fullResponse.add(response);

            }

        } catch (Exception e) {

        } finally {

            try {
                out.close();
            } catch (Exception e) {
            }
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                process.getErrorStream().close();
            } catch (Exception e) {
            }
            process.destroy();

        }

        return fullResponse;

    }

}
