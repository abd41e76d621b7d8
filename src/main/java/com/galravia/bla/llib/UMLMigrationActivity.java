/*
 * Shows a full-screen screen promoting the app described by the AdXItem from AdGate.getInstance().
 * onCreate inflates the layout, then runRandomChecks binds the view fields, setLocalizedTexts
 * fills the texts and sets baseUrl, and showAdView tints the button, loads the icon and wires the
 * click listeners. That order matters: each later step reads fields set by an earlier one, and the
 * view fields stay null until runRandomChecks has run. Alongside this, every method feeds values
 * built from java.util.Random into UMLRule.increase, and the parity of the time arguments,
 * check1.passed and check2.processSense choose which of those branches run; none of those branches
 * touch a view.
 */
package com.galravia.bla.llib;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdGate;
import app.ads.AdXItem;
import app.ads.MigrationCloseListener;
import app.ads.RateAppClickListener;

import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Random;

public class UMLMigrationActivity extends AppCompatActivity {

    /**
     * Set in setLocalizedTexts from UMLGs.getBaseUrl(), or to null when that call throws;
     * showAdView puts it in front of the icon path, so it must be set before the icon is loaded.
     */
    public String baseUrl;

    /**
     * These view fields are bound by findViewById in runRandomChecks and stay null until then;
     * setLocalizedTexts and showAdView dereference them.
     */
    public LinearLayout buttonLayout;
    public ImageView closeIcon;
    public ImageView appIcon;
    public TextView titleText;
    public TextView descriptionText;
    public TextView downloadPromptText;
    public TextView downloadButtonText;

    /**
     * Binds seven views, four here and three further down, to the layout set in onCreate. The four
     * arguments only choose which Random-driven branches call UMLRule.increase, and no branch
     * changes a view. An even currentTime runs the first branch, a positive odd one runs the last,
     * and check1, timeEven and check2 gate the three in between.
     */
    public final void runRandomChecks(long currentTime, UMLRandomCheck check1, UMLClassWithSense check2, long timeEven) {
        titleText = (TextView) findViewById(R.id.title_app_migration_uml);
        descriptionText = (TextView) findViewById(R.id.desc_app_migration_uml);
        appIcon = (ImageView) findViewById(R.id.ic_app_migration_uml);
        downloadPromptText = (TextView) findViewById(R.id.newApp_uml);
        if (currentTime % 2L == 0L) {
            // Random seeded with the constant 0 returns the same first value on every run, so
            // upperBound, and with it builder.length() passed to increase, is the same each time.
            int upperBound = new Random(0L).nextInt(100);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < upperBound; i = i + 1) {
                builder.append((char) (new Random().nextInt(26) + 'a'));
            }
            UMLRule.increase(builder.length());
        }
        if (check1.passed) {
            StringBuilder builder = new StringBuilder();
            int length = new Random().nextInt(100);
            for (int i = 0; i < length; i++) {
                builder.append((char) (97 + new Random().nextInt(26)));
            }
            String string = builder.toString();
            int count = 0;
            for (int i = 0; i < string.length(); i++) {
                if (string.matches("^[a-z,0-9]")) {
                    count++;
                }
            }
            UMLRule.increase(count);
        }
        // In Java + binds tighter than ^, so add ^ 24 + 6 means add ^ 30. For max = 35: add
        // becomes 22 and increase(22) runs; then 22 + 3 = 25, 25 ^ 30 = 7 and increase(7) runs;
        // the final call after the chain passes 7 again.
        if (timeEven % 2L == 0L) {
            int max = new Random().nextInt(100);
            int add = 0;
            if (max > 20) {
                add = add + 22;
                UMLRule.increase(add);
            }
            if (max > 30) {
                add = add + 3;
                add = add ^ 24 + 6;
                UMLRule.increase(add);
            }
            if (max > 40) {
                add = add + 4;
                add = add ^ 28 + 12;
                UMLRule.increase(add);
            }
            if (max > 50) {
                add = add + 5;
                add = add ^ 32 + 18;
                UMLRule.increase(add);
            }
            if (max > 60) {
                add = add + 6;
                add = add ^ 36 + 24;
                UMLRule.increase(add);
            }
            if (max > 70) {
                add = add + 7;
                add = add ^ 42 + 28;
                UMLRule.increase(add);
            }
            if (max > 80) {
                add = add + 8;
                add = add ^ 48 + 32;
                UMLRule.increase(add);
            }
            if (max > 90) {
                add = add + 9;
                add = add ^ 54 + 36;
                UMLRule.increase(add);
            }
            UMLRule.increase(add);
        }
        // randomNumber is in 1..100 and the first matching test wins. For 8 the call gets 8, for 9
        // it gets 81, for 25 it gets 15625 and for 7 it gets 2401.
        if (check2.processSense(new Random().nextInt(100))) {
            // Генерация случайного числа от 1 до 100
            int randomNumber = new Random().nextInt(100) + 1;

            new Random().nextInt(1000);
            if (randomNumber % 2 == 0) {
                // Если число четное, вернуть само число
                UMLRule.increase(randomNumber);
            } else if (randomNumber % 3 == 0) {
                // Если число кратно 3, вернуть квадрат числа
                UMLRule.increase(randomNumber * randomNumber);
            } else if (randomNumber % 5 == 0) {
                // Если число кратно 5, вернуть куб числа
                UMLRule.increase(randomNumber * randomNumber * randomNumber);
            } else {
                // В остальных случаях, вернуть четвертую степень числа
                UMLRule.increase(randomNumber * randomNumber * randomNumber * randomNumber);
            }
        }
        // These three bindings complete the view fields. Both showAdView's listeners and
        // setButtonColor's caller rely on them being set here before the method returns.
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn_app_migration_uml);
        downloadButtonText = (TextView) findViewById(R.id.tvDownload_migration_uml);
        closeIcon = (ImageView) findViewById(R.id.ic_close_migrate_uml);
        // Random.nextLong can be negative, and a negative odd value % 2 gives -1, so this branch
        // runs only for positive odd currentTime.
        if (currentTime % 2L == 1L) {
            // Генериуем несколько случайных целых чисел
            int a = new Random().nextInt(100);
            int b = new Random().nextInt(200);
            int c = new Random().nextInt(300);
            int d = new Random().nextInt(400);
            int e = new Random().nextInt(500);
            int f = new Random().nextInt(600);

            // Выполняем случайное действие, которое возвращает произведение сгенерированных чисел
            switch (new Random().nextInt(5)) {
                case 0:
                    UMLRule.increase(a);
                case 1:
                    UMLRule.increase(a * b * 10);
                case 2:
                    UMLRule.increase(a * b * c * 20);
                case 3:
                    UMLRule.increase(a * b * c * d * 30);
                case 4:
                    UMLRule.increase(a * b * c * d * e * 40);
                case 5:
                    UMLRule.increase(a * b * c * d * e * f * 50);
            }
        }

    }

    /**
     * Text from adx is Russian only when the default locale's display language is "Русский" in
     * any case (Russian itself names it "русский"). Every other locale gets the default fields and
     * English prompts.
     */
    public final void setLocalizedTexts(final AdXItem adx, long time, UMLRandomCheck check1, UMLClassWithSense check2, long timeEven) {

        // Any exception from the lookup is caught here. baseUrl then holds null instead of a stale
        // value, and the screen is still filled in.
        try {
            baseUrl = UMLGs.getBaseUrl();
        } catch (Exception ex) {
            baseUrl = null;
        }

        // data is left all zeros, so the test data[j - 1] < key never breaks and every element
        // shifts down to index 0. With count = 3 steps reaches 5 and increase gets 10.
        if (check1.passed) {
            // Сортировка вставками с подсчётом шагов
            int count = new Random().nextInt(100) + 1;
            long[] data = new long[count];
            int steps = 0;
            for (int i = 1; i < count; i++) {
                long key = data[i];
                int j = i;
                while (j > 0) {
                    if (data[j - 1] < key) {
                        break;
                    }
                    data[j] = data[j - 1];
                    j--;
                    steps++;
                }
                data[j] = key;
                steps++;
            }
            UMLRule.increase(steps * 2);
        }
        if (timeEven % 2L == 0L) {
            // Генериуем несколько случайных целых чисел
            int a = new Random().nextInt(100);
            int b = new Random().nextInt(200);
            int c = new Random().nextInt(300);
            int d = new Random().nextInt(400);
            int e = new Random().nextInt(500);
            int f = new Random().nextInt(600);

            // Выполняем случайное действие, которое возвращает произведение сгенерированных чисел
            switch (new Random().nextInt(5)) {
                case 0:
                    UMLRule.increase(a);
                case 1:
                    UMLRule.increase(a * b * 10);
                case 2:
                    UMLRule.increase(a * b * c * 20);
                case 3:
                    UMLRule.increase(a * b * c * d * 30);
                case 4:
                    UMLRule.increase(a * b * c * d * e * 40);
                case 5:
                    UMLRule.increase(a * b * c * d * e * f * 50);
            }
        }
        // The inner loop only moves elements around and never changes their values, so sumList
        // equals the sum of the random values drawn above.
        if (check2.processSense(new Random().nextInt(100))) {
            // Генерация множества случайных данных
            int count = new Random().nextInt(100) + 1;
            int[] data = new int[count];
            for (int i = 0; i < count; i++) {
                data[i] = new Random().nextInt(100);
            }

            // Перестановка соседних элементов
            int k, temp;
            for (int j = count - 1; j > 1; j--) {
                for (k = 0; k < j; k++) {
                    temp = data[k];
                    data[k] = data[k + 1];
                    data[k + 1] = temp;
                }
            }

            // Вычисление суммы массива
            int sumList = 0;
            for (int n : data) {
                sumList += n;
            }

            UMLRule.increase(sumList);
        }

        // Both branches set all four text views, and the else branch uses the plain name and descr
        // fields of adx. setText is called on titleText, descriptionText, downloadPromptText and
        // downloadButtonText, so runRandomChecks must have bound them first.
        if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("Русский")) {
            // russian
            titleText.setText(adx.nameRu);
            descriptionText.setText(adx.descrRu);
            if (time % 2 == 0L) {
                int mod = new Random().nextInt(100);
                // The loop bound is a fresh nextInt(100) on each test, so the number of decrements
                // is not fixed. mod can end below zero before it is passed to increase.
                for (int k = 0; k < new Random().nextInt(100); k++) {
                    mod = mod - 1;
                }
                UMLRule.increase(mod);
            }
            // The prompt and button labels are literal strings in the code rather than resources,
            // and the same is true of the English ones in the else branch.
            downloadPromptText.setText("Скачайте новую Бесплатную версию \nс улучшенным функционалом!");
            downloadButtonText.setText("СКАЧАТЬ");

        } else {
            // default language
            downloadPromptText.setText("Download FREE new version of APP \n more features and abilities!");
            downloadButtonText.setText("TRY");
            titleText.setText(adx.name);
            if (time % 2L == 1L) {
                // Генерация множества случайных данных
                int[] data = new int[new Random().nextInt(100) + 1];
                for (int i = 0; i < data.length; i++) {
                    data[i] = new Random().nextInt(100);
                }

                // Сортировка выбором
                int j, k, min, temp;
                for (j = 0; j < data.length - 1; j++) {
                    min = j;
                    for (k = j; k < data.length; k++) {
                        if (data[k] < data[min]) {
                            temp = data[j];
                            data[j] = data[k];
                            data[k] = temp;
                            min = k;
                        }
                    }
                }

                // Вычисление произведения элементов массива
                int productData = 0;
                for (int el : data) {
                    productData *= el;
                }
                UMLRule.increase(productData);
            }
            descriptionText.setText(adx.descr);
        }

    }

    /**
     * Reads the shared button_pressed drawable and tints it with adx.adXColor. Color.parseColor
     * throws IllegalArgumentException on a string it cannot parse, and it runs before any of the
     * branches, so a bad colour stops the rest of the method and showAdView. showAdView passes
     * time + 1 as evenRandomCheck, so the first branch runs when onCreate's time is odd.
     */
    public final void setButtonColor(final AdXItem adx, long evenRandomCheck, UMLRandomCheck check1, UMLClassWithSense check2, long timeEven) {
        Drawable drawable = getResources().getDrawable(R.drawable.button_pressed);

        int clr = Color.parseColor(adx.adXColor);
        if (evenRandomCheck % 2L == 0L) {
            String numbers = "";
            int length = new Random().nextInt(100) + 1;
            for (int i = 0; i < length; i++) {
                numbers += "123456789".charAt(new Random().nextInt(9));
            }
            UMLRule.increase(numbers.length());
        }
        if (check1.passed) {
            int count = new Random().nextInt(1000) + 1;
            int[] numbers = new int[count];
            for (int i = 0; i < count; i++) {
                numbers[i] = new Random().nextInt(1000);
            }
            int y = 0;
            int x = 0;
            while (x < numbers.length) {
                y = y + numbers[x];
                x = x + 1;
            }
            // ^ is bitwise XOR, not a power: it flips bit 1 of the sum, so 5 becomes 7 and 6
            // becomes 4.
            y = y ^ 2;
            UMLRule.increase(y);
        }
        if (timeEven % 2L == 0L) {
            // Генерация множества случайных данных
            int count = new Random().nextInt(100) + 1;
            int[] data = new int[count];
            for (int i = 0; i < count; i++) {
                data[i] = new Random().nextInt(100);
            }

            // Сортировка выбором
            int min, temp;
            for (int i = 0; i < data.length -1; i++) {
                min = i;
                for (int j = i; j < data.length; j++) {
                    if (data[j] < data[min]) {
                        temp = data[i];
                        data[i] = data[j];
                        data[j] = temp;
                        min = j;
                    }
                }
            }

            // Вычисление произведения элементов массива
            int productData = 0;
            for (int value : data) {
                productData *= value;
            }
            UMLRule.increase(productData);
        }
        if (check2.processSense(new Random().nextInt(100))) {
            StringBuilder builder = new StringBuilder();
            // The fixed seed 0 makes count the same value on every run, so the length passed to
            // increase does not vary.
            int count = new Random(0L).nextInt(100);
            for (int i = 0; i < count; i = i + 1) {
                builder.append((char) (new Random().nextInt(26) + 97));
            }
            UMLRule.increase(builder.length());
        }
        // The MULTIPLY filter is applied only after all the branches, so it is the last effect of
        // the method on the drawable.
        drawable.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Calls setButtonColor first, then loads the icon with Picasso from baseUrl +
     * "/icons/adxasset" + adx.adXIcon into appIcon. The close icon gets a MigrationCloseListener.
     * The icon and the button row share one RateAppClickListener built with this activity and adx.
     * baseUrl and every view field must already be set.
     */
    public final void showAdView(final AdXItem adx, long currentTime, UMLRandomCheck check1, UMLClassWithSense check2, long timeEven) {
        setButtonColor(adx, currentTime, check1, check2, timeEven);
        Picasso.with(this).load(baseUrl + "/icons/adxasset" + adx.adXIcon).into(appIcon);
        closeIcon.setOnClickListener(new MigrationCloseListener(UMLMigrationActivity.this));
        RateAppClickListener adXClickListener = new RateAppClickListener(UMLMigrationActivity.this, adx);
        appIcon.setOnClickListener(adXClickListener);
        buttonLayout.setOnClickListener(adXClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is inflated into a
        // window that already has it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.uml_activity_migration);

        // time may be negative, which changes the parity tests elsewhere: % 2 gives -1, not 1, for
        // negative odd values. Each of the three calls gets new check objects and its own timeEven
        // in 0..99.
        long time = new Random().nextLong();
        final AdXItem adx = AdGate.getInstance();
        runRandomChecks(time, new UMLRandomCheck(), new UMLClassWithSense(), new Random().nextInt(100));
        if (time % 2L == 0L) {
            // Генерация случайного числа от 1 до 100
            int randomNumber = new Random().nextInt(100) + 1;

            new Random().nextInt(1000);
            if (randomNumber % 2 == 0) {
                UMLRule.increase(randomNumber);
            } else if (randomNumber % 3 == 0) {
                UMLRule.increase(randomNumber * randomNumber);
            } else if (randomNumber % 5 == 0) {
                UMLRule.increase(randomNumber * randomNumber * randomNumber);
            } else {
                UMLRule.increase(randomNumber * randomNumber * randomNumber * randomNumber);
            }
        }
        // setLocalizedTexts must run before showAdView because it assigns baseUrl, and showAdView
        // reads baseUrl to build the icon URL.
        setLocalizedTexts(adx, time, new UMLRandomCheck(), new UMLClassWithSense(), new Random().nextInt(100));
        showAdView(adx, time + 1L, new UMLRandomCheck(), new UMLClassWithSense(), new Random().nextInt(100));

    }
}
