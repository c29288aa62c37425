/*
 * Binds to ELMService and, on its own worker thread, repeatedly reads the single value chosen by
 * pidName and posts it to the given Handler about every 250 ms. The thread starts paused and does
 * not call the service until a connection callback or the result receiver calls resume(). Each
 * cycle puts the reading in a Bundle under the key "speed" for speed and "s" for every other
 * reading. stop() sets stopped and clears paused, so the loop leaves its wait and ends.
 */
package com.ixlaria;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.os.ResultReceiver;

public class SpeedThread implements Runnable {

    /**
     * Connection callbacks, resume() and stop() write these flags, and run() reads them on the
     * worker thread, so they are volatile.
     */
    public volatile boolean stopped;
    public volatile boolean paused;
    public Thread thread;
    public ELMService service;
    public boolean connected;
    public String pidName;
    /**
     * Holds the latest reading. It carries over between cycles, so a cycle that reads nothing
     * posts the previous value again.
     */
    public String value;
    public Handler handler;

    /**
     * pidName selects which service reading run() polls. An unrecognised name matches no case, so
     * value keeps its previous content, null at first, and that value is still posted each cycle.
     */
    public SpeedThread(String name, Handler handler, String pidName) {
        this.thread = new Thread(this, name);
        // The receiver must exist before the bind intent is built, because the intent carries it
        // under the extra "thread".
        this.receiver = new ServiceReceiver(new Handler());
        Intent bindIntent = new Intent(OBDmaxActivity.appContext, ELMService.class);
        bindIntent.putExtra("thread", receiver);
        OBDmaxActivity.appContext.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        this.stopped = false;
        // Starting paused keeps run() from calling the service, which stays null until
        // onServiceConnected assigns it and resumes the thread.
        this.paused = true;
        this.handler = handler;
        this.pidName = pidName;
        // The thread is started last, so run() sees handler, pidName and the flags already set.
        this.thread.start();
    }

    @Override
    public void run() {
        for (; !stopped; ) {
            // The key is reset each cycle. Only the "speed" case changes it, so every other
            // reading is posted under "s".
            String key = "s";
            // This loop checks the flag every 250 ms instead of waiting on a monitor. stop() also
            // clears paused, so a stopped thread leaves the loop and the next check breaks out
            // before any read.
            while (paused) {
                try { Thread.sleep(250); } catch (InterruptedException iex) {}
            }
            if (stopped) {
                break;
            }
            switch (pidName)
            {
                case "fuelpressure":
                    value = service.readFuelPressure();
                    break;
                case "fuelrailgaugepressure":
                    value = service.readFuelRailPressure();
                    break;
                case "intakepressure":
                    value = service.readIntakePressure();
                    break;
                case "throttleposition":
                    value = service.readThrottlePosition();
                    break;
                case "fuellevel":
                    value = service.readFuelLevel();
                    break;
                case "airfuelratio":
                    value = service.readAirFuelRatio();
                    break;
                case "absoluteload":
                    key = "s";
                    value = service.readAbsoluteLoad();
                    break;
                case "baropressure":
                    value = service.readBarometricPressure();
                    break;
                case "maffuel":
                    value = service.readFuelConsumption();
                    break;
                case "rpm":
                    value = service.readRpm();
                    break;
                case "speed":
                    key = "speed";
                    value = service.readSpeed();
                    break;
                case "maf":
                    value = service.readMassAirFlow();
                    break;
                case "calcengineload":
                    value = service.readEngineLoad();
                    break;
                case "ambienairtemp":
                    value = service.readAmbientTemperature();
                    break;
                case "intakeairtemp":
                    value = service.readIntakeTemperature();
                    break;
                case "enginecoolant":
                    value = service.readCoolantTemperature();
                    break;
                case "engineoiltemp":
                    value = service.readOilTemperature();
                    break;
                default: break;
            }
            // Example: with pidName "speed" the message carries {"speed": readSpeed()}, and with
            // "rpm" it carries {"s": readRpm()}.
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            msg.setData(bundle);
            handler.sendMessage(msg);
            // This sleep spaces the posts out, so the handler gets at most about four messages a
            // second, plus the time each read takes.
            try { Thread.sleep(250); } catch (InterruptedException iex) {}
        }
        if (stopped) {
            thread.interrupt();
        }
        synchronized (this) {
            while (paused)
            {
            }
            if (stopped) {
                thread.interrupt();
            }
        }
    }

    public synchronized void resume() {
        paused = false;
        notify();
    }

    public synchronized void stop() {
        stopped = true;
        paused = false;
        notify();
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service is assigned before resume(), so run() never reaches a read while service
            // is still null.
            service = ((ELMService.LocalBinder) binder).getService();
            resume();
            connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            connected = false;
        }
    };

    public class ServiceReceiver extends ResultReceiver {
        public ServiceReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // This is a second way to start polling, besides onServiceConnected. Calling resume()
            // twice only clears paused again.
            if ((resultCode == 100) && resultData.getString("Binding").equals("OK")) {
                resume();
            }
        }
    }

    public ServiceReceiver receiver;
}
