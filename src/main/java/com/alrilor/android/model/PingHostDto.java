/*
 * Pairs five descriptive strings with the mutable progress of one ping or speed test, which the
 * screens set field by field and read back for display. Two static comparators order lists by
 * country or by provider, with name breaking ties. resetAfterSpeedTest clears the per-run counters
 * between runs, and getAverageSpeedText formats the average through StringUtility.
 */
package com.alrilor.android.model;

import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.util.StringUtility;

import java.util.Comparator;
import java.util.Date;

/**
 * A host that ping and speed tests run against, with the state of its current test. Only name,
 * city, country, provider and host are stored; the rest lives while the screens run.
 */
public class PingHostDto extends BaseApiDto {

    /**
     * Test states; every new instance starts as WAITING, and only setState changes it.
     */
    public enum TestState {
        WAITING, SCHEDULED, RUNNING, FINISHED, ERROR
    }

    /**
     * Bytes per megabyte: 1024 * 1024 = 1,048,576, so MAX_TEST_SIZE_MAGA of 100 times MB is
     * 104,857,600 bytes.
     */
    public static final int MB = 1024 * 1024;
    /**
     * Speed test sizes, in MB.
     */
    public static final int MIN_TEST_SIZE_MAGA = 1;
    /**
     * setTestSize does not check its argument against these bounds, so keeping a size within 1 to
     * 100 is up to the caller.
     */
    public static final int MAX_TEST_SIZE_MAGA = 100;

    private String name;
    private String city;
    private String country;
    private String provider;
    private String host;

    /**
     * Only this field has an initial value; every other test field starts at 0, false or null.
     */
    private TestState state = TestState.WAITING;
    private boolean pingTestRunning;
    private int ping;
    private int errorCode;
    private Date lastTestTime;
    private int testSize;
    private int progress;
    private boolean subProgress;
    private int speed;
    private int averageSpeed;
    private long recved;
    private long lastInterval;
    private Date lastRecvTime;

    /**
     * By country, then name.
     */
    public static Comparator<PingHostDto> getCountryComparator() {
        return new Comparator<PingHostDto>() {
            @Override
            public int compare(PingHostDto a, PingHostDto b) {
                // country and name must be non-null: String.compareTo orders them case-sensitively
                // and throws NullPointerException on null.
                int result = a.country.compareTo(b.country);
                return result != 0 ? result : a.name.compareTo(b.name);
            }
        };
    }

    /**
     * By provider, then name.
     */
    public static Comparator<PingHostDto> getProviderComparator() {
        return new Comparator<PingHostDto>() {
            @Override
            public int compare(PingHostDto a, PingHostDto b) {
                // The same rule holds for provider and name: both must be non-null, and the
                // ordering is case-sensitive.
                int result = a.provider.compareTo(b.provider);
                return result != 0 ? result : a.name.compareTo(b.name);
            }
        };
    }

    public String getAverageSpeedText() {
        return StringUtility.getSpeedText(averageSpeed);
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getHost() {
        return host;
    }

    /**
     * The inherited id as a string; for example, an id of 7 gives "7".
     */
    public String getIdString() {
        return String.valueOf(getId());
    }

    public long getLastInterval() {
        return lastInterval;
    }

    public String getName() {
        return name;
    }

    public int getPing() {
        return ping;
    }

    public int getProgress() {
        return progress;
    }

    public String getProvider() {
        return provider;
    }

    public long getRecved() {
        return recved;
    }

    public int getSpeed() {
        return speed;
    }

    public TestState getState() {
        return state;
    }

    public int getTestSize() {
        return testSize;
    }

    public boolean isPingTestRunning() {
        return pingTestRunning;
    }

    public boolean isSubProgress() {
        return subProgress;
    }

    /**
     * Clears what one speed test run measured; the average speed, state and error stay for
     * display.
     */
    public void resetAfterSpeedTest() {
        // Besides the speed counters, this also drops pingTestRunning; ping, testSize and both
        // timestamps stay untouched.
        this.progress = 0;
        this.subProgress = false;
        this.speed = 0;
        this.recved = 0;
        this.lastInterval = 0;
        this.pingTestRunning = false;
    }

    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLastInterval(long lastInterval) {
        this.lastInterval = lastInterval;
    }

    public void setLastRecvTime(Date lastRecvTime) {
        this.lastRecvTime = lastRecvTime;
    }

    public void setLastTestTime(Date lastTestTime) {
        this.lastTestTime = lastTestTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setPingTestRunning(boolean pingTestRunning) {
        this.pingTestRunning = pingTestRunning;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRecved(long recved) {
        this.recved = recved;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setState(TestState state) {
        this.state = state;
    }

    public void setSubProgress(boolean subProgress) {
        this.subProgress = subProgress;
    }

    public void setTestSize(int testSize) {
        this.testSize = testSize;
    }
}
