package sample;

/** Service classes that the tests pack into web modules. */
class Quote {
    public double getQuote(String symbol) { return 0; }
    public void reset() { }
    private void hidden() { }
}

class Cart implements java.io.Serializable {
    public void add(String item) { }
}

class Counter implements Comparable<Counter> {
    public int next(int step, long base, boolean wrap) { return 0; }
    public int compareTo(Counter other) { return 0; }
}
