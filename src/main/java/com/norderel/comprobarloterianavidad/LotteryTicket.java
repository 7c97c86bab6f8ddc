/*
 * Holds one saved lottery ticket: its store id, name, year, number as text, the amount played and
 * the prize as text. Everything is set in the constructor, and only the prize can change
 * afterwards, through setPrize.
 */
package com.norderel.comprobarloterianavidad;

public class LotteryTicket {
    private int id, year;
    /**
     * The number is kept as a string so leading zeros survive, for example "01234".
     */
    private String name, number;
    private float amount;
    private String prize;

    public LotteryTicket(int id, String name, int year, String number, float amount, String prize) {
        this.id = id;
        this.name = name;
        this.year = year;
        this.number = number;
        this.amount = amount;
        this.prize = prize;
    }

    public int getId() {
        return id;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }


    public float getAmount() {
        return amount;
    }

    public String getPrize() {
        return prize;
    }
}
