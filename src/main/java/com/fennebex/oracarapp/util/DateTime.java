package com.fennebex.oracarapp.util;

import android.content.Context;

import com.fennebex.oracarapp.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Clase que maneja las fechas que se  necesitan para trabajar en Java
 *
 */
public class DateTime implements Serializable {
    public static final int MIN_VALUE = 0; /**< Utilizado para crear directamente una fecha al valor minimo posible para una fecha*/
    /**
     * Date parts start at -1, so an instance from the empty constructor fails esValida(); time
     * parts start at 0.
     */
    private int mAno = -1, mMes = -1, mDia = -1, mHora = 0, mMinutos = 0, mSegundos = 0;

    /**
     * Constructor vacio
     */
    public DateTime() {

    }

    /**
     * Constructor por defecto para crear una fecha nula
     *
     * @param valorMIN
     */
    public DateTime(int valorMIN) {
        if (valorMIN == DateTime.MIN_VALUE) {
            this.mAno = 1900;
            this.mMes = this.mDia = this.mHora = this.mMinutos = this.mSegundos = 1;
        }
    }

    /**
     * Instancia una fecha y hora con el formato que se consigue de la base de datos
     *
     * @param ano
     * @param mes
     * @param dia
     */
    public DateTime(int ano, int mes, int dia) {
        this.mAno = ano;
        this.mMes = mes;
        this.mDia = dia;
    }

    /**
     * Instancia una fecha y hora con el formato que se consigue de la base de datos
     *
     * @param ano
     * @param mes
     * @param dia
     * @param hora
     * @param minutos
     * @param segundos
     */
    public DateTime(int ano, int mes, int dia, int hora, int minutos, int segundos) {
        this.mAno = ano;
        this.mMes = mes;
        this.mDia = dia;
        this.mHora = hora;
        this.mMinutos = minutos;
        this.mSegundos = segundos;
    }

    /**
     * Instancia una fecha a traves de un string
     *
     * @param delimitador
     * @param fecha de tipo AAAA-MM-DD HH:MM:SS (utilizado por la base de datos)
     */
    public DateTime(String delimitador, String fecha) {
        // fecha needs a space between date and time, three date parts and three time parts, or
        // split/parse throws. delimitador is a regular expression, so "." or "|" must be escaped.
        // Example: ("-", "2013-12-24 08:05:00") gives 2013, 12, 24, 8, 5, 0.
        this.mAno = Integer.parseInt(fecha.split(" ")[0].split(delimitador)[0]);
        this.mMes = Integer.parseInt(fecha.split(" ")[0].split(delimitador)[1]);
        this.mDia = Integer.parseInt(fecha.split(" ")[0].split(delimitador)[2]);
        this.mHora = Integer.parseInt(fecha.split(" ")[1].split(":")[0]);
        this.mMinutos = Integer.parseInt(fecha.split(" ")[1].split(":")[1]);
        this.mSegundos = Integer.parseInt(fecha.split(" ")[1].split(":")[2]);
    }

    /**
     * @return Devuelve el año con el formato aaaa i.e. 1995
     */
    public int getAno() {
        return mAno;
    }

    /**
     * Modifica el año
     *
     * @param mAno
     */
    public void setAno(int mAno) {
        this.mAno = mAno;
    }

    /**
     * @return Devuelve el mes
     */
    public int getMes() {
        return mMes;
    }

    /**
     * Modifica el mes, y si es superior a 12 lo vuelve a 1
     *
     * @param mMes
     */
    public void setMes(int mMes) {
        // Any month above 12 becomes January of the next year, so 13 and 15 both give 1. Values
        // below 1 are stored unchanged.
        if (mMes > 12) {
            this.setAno(this.getAno() + 1);
            mMes = 1;
        }
        this.mMes = mMes;
    }

    /**
     * @return Devuelve el dia
     */
    public int getDia() {
        return mDia;
    }

    /**
     * Modifica el dia y si es superior debido al tipo de mes lo vuelve a 1.
     *
     * @param mDia
     */
    public void setDia(int mDia) {
        // Month length comes from the month already set, so set the month before the day. An
        // overflowing day becomes day 1 of the next month (31 in April gives 1 May). Months
        // outside 1-12 keep the day as given.
        switch (this.getMes()) {
            case 1: // 1
            case 3: // 3
            case 5: // 5
            case 7: // 7
            case 8: // 8
            case 10: // 10

            case 12: // 12
                if (mDia > 31) {
                    this.setMes(this.getMes() + 1);
                    mDia = 1;
                }
                break;
            case 2: // 2

                // isLeapYear looks only at its argument, not at the calendar's own date: 2000 is
                // leap, 1900 is not.
                GregorianCalendar calendar = new GregorianCalendar();

                if (calendar.isLeapYear(this.getAno())) {
                    if (mDia > 29) {
                        this.setMes(this.getMes() + 1);
                        mDia = 1;
                    }
                } else {
                    if (mDia > 28) {
                        this.setMes(this.getMes() + 1);
                        mDia = 1;
                    }
                }

                break;
            case 4: // 4
            case 6: // 6
            case 9: // 9
            case 11: // 11
                if (mDia > 30) {
                    this.setMes(this.getMes() + 1);
                    mDia = 1;
                }
                break;
            default:
                break;
        }
        this.mDia = mDia;
    }

    /**
     * @return Devuelve la hora
     */
    public int getHora() {
        return mHora;
    }

    /**
     * Modifica la hora
     *
     * @param mHora
     */
    public void setHora(int mHora) {
        this.mHora = mHora;
    }

    /**
     * @return Devuelve los minutos
     */
    public int getMinutos() {
        return mMinutos;
    }

    /**
     * Modifica los minutos
     *
     * @param mMinutos
     */
    public void setMinutos(int mMinutos) {
        this.mMinutos = mMinutos;
    }

    /**
     * @return Devuelve los segundos
     */
    public int getSegundos() {
        return mSegundos;
    }

    /**
     * Modifica los segundos
     *
     * @param mSegundos
     */
    public void setSegundos(int mSegundos) {
        this.mSegundos = mSegundos;
    }

    /**
     * @return true si la fecha es una fecha valida, false si no lo es
     */
    public boolean esValida() {
        // Only lower bounds are checked; a month of 13 or a day of 40 still counts as valid.
        return (this.getAno() >= 1900 && this.getMes() > 0 && this.getDia() > 0);
    }

    /**
     * Convierte la fecha que esta en UTC a la hora y fecha actual del telefono
     *
     * @return DateTime en hora local, o null si la fecha no se puede interpretar
     */
    public DateTime toLocalTime() {
        // SimpleDateFormat is lenient by default, so unpadded text such as "2013-1-5 8:5:0" parses
        // and out-of-range fields roll over instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = formatter.parse(this.getAno() + "-" + this.getMes() + "-" + this.getDia() + " " + this.getHora() + ":" + this.getMinutos() + ":" + this.getSegundos());
        } catch (ParseException e) {
            return null;
        }
        // The same formatter, now set to the device zone, prints the UTC instant as local time.
        // The output is zero-padded, so each split below yields exactly three parts.
        formatter.setTimeZone(TimeZone.getDefault());
        String dateFormatted = formatter.format(date);
        int ano = Integer.parseInt(dateFormatted.split(" ")[0].split("-")[0]);
        int mes = Integer.parseInt(dateFormatted.split(" ")[0].split("-")[1]);
        int dia = Integer.parseInt(dateFormatted.split(" ")[0].split("-")[2]);
        int hora = Integer.parseInt(dateFormatted.split(" ")[1].split(":")[0]);
        int minutos = Integer.parseInt(dateFormatted.split(" ")[1].split(":")[1]);
        int segundos = Integer.parseInt(dateFormatted.split(" ")[1].split(":")[2]);
        return new DateTime(ano, mes, dia, hora, minutos, segundos);
    }

    /**
     * Resetea la hora para mostrar unicamente la fecha
     *
     * @return
     */
    public DateTime SoloFecha() {
        // Returns a new object; this instance keeps its time.
        return new DateTime(this.getAno(), this.getMes(), this.getDia(), 0, 0, 0);
    }

    /**
     * @return El numero del dia de la semana
     */
    public int diaDeLaSemana() {
        // GregorianCalendar months are zero-based, hence the -1. DAY_OF_WEEK runs 1 = Sunday to 7
        // = Saturday.
        GregorianCalendar calendar = new GregorianCalendar(this.getAno(), this.getMes() - 1, this.getDia());
        return calendar.get(GregorianCalendar.DAY_OF_WEEK);
    }

    /**
     * Se resta uno para que siga el formato oracar
     *
     * @return El numero del dia de la semana con el formato de oracar
     */
    public int diaDeLaSemanaOraCar() {
        // The result is Monday 0 to Friday 4, Saturday 6 and Sunday 7.
        GregorianCalendar calendar = new GregorianCalendar(this.getAno(), this.getMes() - 1, this.getDia());
        int dia = -1;
        switch (calendar.get(GregorianCalendar.DAY_OF_WEEK)) {
            case 1: // domingo
                dia = 7;
                break;
            case 2: // lunes
                dia = 0;
                break;
            case 3: // martes
                dia = 1;
                break;
            case 4: // miercoles
                dia = 2;
                break;
            case 5: // jueves
                dia = 3;
                break;
            case 6: // viernes
                dia = 4;
                break;
            case 7: // sabado
                dia = 6;
                break;
            default:
                dia = -1;
        }
        return dia;
    }

    /**
     * Compara las fechas
     *
     * @param otroDate
     * @return -1 si es menor, 1 si es mayor y 0 si es igual.
     */
    public int compareTo(DateTime otroDate) {
        // pasa las partes de la fecha a intervalor con el patron AAAAMMDDHHMMSS
        StringBuilder sb = new StringBuilder();
        // Builds AAAAMMDDHHMMSS as one number: 24 Dec 2013 08:05:00 gives 20131224080500. Order
        // holds only for four-digit years and fields from 0 to 99. A -1 field, as in an empty
        // instance, puts a minus sign mid-string and Long.parseLong throws.
        sb.append(this.getAno());
        sb.append(this.getMes() < 10 ? "0" + this.getMes() : "" + this.getMes());
        sb.append(this.getDia() < 10 ? "0" + this.getDia() : "" + this.getDia());
        sb.append(this.getHora() < 10 ? "0" + this.getHora() : "" + this.getHora());
        sb.append(this.getMinutos() < 10 ? "0" + this.getMinutos() : "" + this.getMinutos());
        sb.append(this.getSegundos() < 10 ? "0" + this.getSegundos() : "" + this.getSegundos());

        long valor1 = Long.parseLong(sb.toString());

        StringBuilder sb2 = new StringBuilder();
        sb2.append(otroDate.getAno());
        sb2.append(otroDate.getMes() < 10 ? "0" + otroDate.getMes() : "" + otroDate.getMes());
        sb2.append(otroDate.getDia() < 10 ? "0" + otroDate.getDia() : "" + otroDate.getDia());
        sb2.append(otroDate.getHora() < 10 ? "0" + otroDate.getHora() : "" + otroDate.getHora());
        sb2.append(otroDate.getMinutos() < 10 ? "0" + otroDate.getMinutos() : "" + otroDate.getMinutos());
        sb2.append(otroDate.getSegundos() < 10 ? "0" + otroDate.getSegundos() : "" + otroDate.getSegundos());

        long valor2 = Long.parseLong(sb2.toString());

        // Only -1, 0 or 1 is returned, never the size of the difference.
        if (valor1 < valor2) {
            return -1;
        }
        if (valor1 > valor2) {
            return 1;
        }
        return 0;
    }

    /**
     * Compara las hora
     *
     * @param otroDate
     * @return -1 si es menor, 1 si es mayor y 0 si es igual.
     */
    public int compareHourTo(DateTime otroDate) {
        // pasa las partes de la hora a intervalor con el patron HHMMSS
        StringBuilder sb = new StringBuilder();
        // Only the time of day counts; the date is ignored. 08:05:00 gives 80500.
        sb.append(this.getHora() < 10 ? "0" + this.getHora() : "" + this.getHora());
        sb.append(this.getMinutos() < 10 ? "0" + this.getMinutos() : "" + this.getMinutos());
        sb.append(this.getSegundos() < 10 ? "0" + this.getSegundos() : "" + this.getSegundos());

        int valor1 = Integer.parseInt(sb.toString());

        StringBuilder sb2 = new StringBuilder();
        sb2.append(otroDate.getHora() < 10 ? "0" + otroDate.getHora() : "" + otroDate.getHora());
        sb2.append(otroDate.getMinutos() < 10 ? "0" + otroDate.getMinutos() : "" + otroDate.getMinutos());
        sb2.append(otroDate.getSegundos() < 10 ? "0" + otroDate.getSegundos() : "" + otroDate.getSegundos());

        int valor2 = Integer.parseInt(sb2.toString());

        if (valor1 < valor2) {
            return -1;
        }
        if (valor1 > valor2) {
            return 1;
        }
        return 0;
    }


    /**
     * Suma numeroDias dias a la fecha, de uno en uno
     *
     * @param numeroDias
     * @return esta misma fecha
     */
    public DateTime addDays(int numeroDias) {
        for (int i = 0; i < numeroDias; i++)
            this.setDia(this.getDia() + 1);
        return this;
    }

    /**
     * Resta dos fechas
     *
     * @param fecha2
     * @return la diferencia en milisegundos
     */
    public long subtract(DateTime fecha2) {
        // The result is this minus fecha2 in milliseconds, positive when this is later. Both sides
        // are read as UTC, so no daylight-saving shift enters the difference.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = formatter.parse(this.getAno() + "-" + this.getMes() + "-" + this.getDia() + " " + this.getHora() + ":" + this.getMinutos() + ":" + this.getSegundos());
        } catch (ParseException e) {
            date = null;
        }
        Date date2 = null;
        try {
            date2 = formatter.parse(fecha2.getAno() + "-" + fecha2.getMes() + "-" + fecha2.getDia() + " " + fecha2.getHora() + ":" + fecha2.getMinutos() + ":" + fecha2.getSegundos());
        } catch (ParseException e) {
        }
        long diff = date.getTime() - date2.getTime();
        return diff;
    }

    /**
     * Convierte una diferencia en milisegundos a dias completos
     *
     * @param pTotal
     * @return
     */
    public static int getDiasTotales(long pTotal) {
        // 86400000 = 24 × 60 × 60 × 1000. Integer division truncates toward zero: 129600000 (1.5
        // days) gives 1, and -1.5 days gives -1.
        return ((int) (pTotal / 86400000));
    }

    /**
     * Pintar 24/12/2013 00:00
     *
     * @return la fecha en formato dd/mm/aaaa hh:mm
     */
    public String pintar() {
        // Seconds are not shown, and the year is not padded.
        String mes = this.getMes() < 10 ? "0" + this.getMes() : "" + this.getMes();
        String dia = this.getDia() < 10 ? "0" + this.getDia() : "" + this.getDia();
        String ano = "" + this.getAno();
        String hora = this.getHora() < 10 ? "0" + this.getHora() : "" + this.getHora();
        String minutos = this.getMinutos() < 10 ? "0" + this.getMinutos() : "" + this.getMinutos();
        return dia + "/" + mes + "/" + ano + " " + hora + ":" + minutos;
    }

    /**
     * Devuelve en milisegundos la fecha
     *
     * @return
     */
    public long dateToMilis() {
        String mes = this.getMes() < 10 ? "0" + this.getMes() : "" + this.getMes();
        String dia = this.getDia() < 10 ? "0" + this.getDia() : "" + this.getDia();
        String ano = "" + this.getAno();
        String hora = this.getHora() < 10 ? "0" + this.getHora() : "" + this.getHora();
        String minutos = this.getMinutos() < 10 ? "0" + this.getMinutos() : "" + this.getMinutos();
        String segundos = this.getSegundos() < 10 ? "0" + this.getSegundos() : "" + this.getSegundos();
        String fechaStr = ano + "/" + mes + "/" + dia + " " + hora + ":" + minutos + ":" + segundos;

        // Unlike subtract(), this parses in the device's default zone. It returns 0 when parsing
        // fails.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(fechaStr);
            System.out.println("Date in milli :: " + date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date != null ? date.getTime() : 0;
    }

    /**
     * Gives AAAA-MM-DD HH:MM:SS, the form the (delimitador, fecha) constructor reads with "-",
     * e.g. 2013-12-24 08:05:00.
     */
    public String formatoORACAR() {
        String mes = this.getMes() < 10 ? "0" + this.getMes() : "" + this.getMes();
        String dia = this.getDia() < 10 ? "0" + this.getDia() : "" + this.getDia();
        String ano = "" + this.getAno();
        String hora = this.getHora() < 10 ? "0" + this.getHora() : "" + this.getHora();
        String minutos = this.getMinutos() < 10 ? "0" + this.getMinutos() : "" + this.getMinutos();
        String segundos = this.getSegundos() < 10 ? "0" + this.getSegundos() : "" + this.getSegundos();
        String fechaStr = ano + "-" + mes + "-" + dia + " " + hora + ":" + minutos + ":" + segundos;
        return fechaStr;

    }

    //pintar con el día de la semana como texto
    // miércoles 00:00
    public String pintarConDiaSemanaTexto(Context mContext) {
        String dayOfTheWeek= "";
        // Day names come from string resources, so their language follows the locale of mContext.
        GregorianCalendar calendar = new GregorianCalendar(this.getAno(), this.getMes()-1, this.getDia());
        switch (calendar.get(GregorianCalendar.DAY_OF_WEEK)){
            case 1: // domingo
                dayOfTheWeek = mContext.getString(R.string.domingo);
                break;
            case 2: // lunes
                dayOfTheWeek = mContext.getString(R.string.lunes);
                break;
            case 3: // martes
                dayOfTheWeek = mContext.getString(R.string.martes);
                break;
            case 4: // miercoles
                dayOfTheWeek = mContext.getString(R.string.miercoles);
                break;
            case 5: // jueves
                dayOfTheWeek = mContext.getString(R.string.jueves);
                break;
            case 6: // viernes
                dayOfTheWeek = mContext.getString(R.string.viernes);
                break;
            case 7: // sabado
                dayOfTheWeek = mContext.getString(R.string.sabado);
                break;
            default:
                dayOfTheWeek = "";
        }
        String hora = this.getHora() < 10 ? "0" + this.getHora() : "" + this.getHora();
        String minutos = this.getMinutos() < 10 ? "0" + this.getMinutos() : "" + this.getMinutos();
        return dayOfTheWeek+" "+hora + ":" + minutos ;
    }
}
