/*
 * Renders a Confluence block macro that shows a countdown to the date given in the countdowndate
 * parameter. execute first compares the stored global key with the resource's constant and
 * otherwise renders the unlicensed template, then rejects a missing date or one that HTML escaping
 * would alter, showing an error template for those and for unparseable dates. For a valid date,
 * populateTemplateContext computes years, months, weeks, days and hours to the target, derives the
 * shown units from the format parameter, and fills the Velocity context with flags, digit widths,
 * size class, image file and alignment. The countdown web resources are required just before the
 * main template renders.
 */
package com.cyririx.confluence.plugins;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

@Scanned
public class CountdownMacro implements Macro {

    private static final Logger log = Logger.getLogger("com.akeles.plugins.countdown.CountdownMacro");

    private static final String macroTemplate = "/templates/countdown-macro.vm";
    private static final String macroErrorTemplate = "/templates/countdown-macro-error.vm";
    private static final String unlicensedTemplate = "/templates/unlicensed.vm";

    /**
     * errorMessageKey names a template context entry; the others are macro parameter names, and
     * sizeKey is reused as a context entry too.
     */
    private static final String errorMessageKey = "errorMessage";
    private static final String titleKey = "title";
    private static final String countdownDateKey = "countdowndate";
    private static final String centeredKey = "centered";
    private static final String formatKey = "format";
    private static final String sizeKey = "size";
    private static final String styleKey = "style";

    private final ConfluenceWebResourceManager webResourceManager;

    private final I18nResolver i18nResolver;

    private final PluginSettingsFactory pluginSettingsFactory;

    public CountdownMacro(@ComponentImport ConfluenceWebResourceManager webResourceManager,
                          @ComponentImport PluginSettingsFactory pluginSettingsFactory,
                          @ComponentImport I18nResolver i18nResolver) {
        this.webResourceManager = webResourceManager;
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.i18nResolver = i18nResolver;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext context) {
        final Map<String, Object> velocityContext = MacroUtils.defaultVelocityContext();

        // Checked first, so an unlicensed install never parses the date or loads the countdown
        // resources.
        if (!isLicenseValid()) {
            log.debug("License is invalid");
            return VelocityUtils.getRenderedTemplate(unlicensedTemplate, velocityContext);
        }

        String countdowndate = parameters.get(countdownDateKey);
        log.debug("Countdown date [" + countdowndate + "]");

        if (countdowndate == null) {
            log.debug("Countdown date is null");
            velocityContext.put(errorMessageKey, i18nResolver.getText("com.cyririx.confluence.plugins.countdown.error.date"));

            return VelocityUtils.getRenderedTemplate(macroErrorTemplate, velocityContext);
        }

        // Escaping serves as a character check: any character escapeHtml4 replaces, such as < or
        // &, makes the two strings differ and the date is rejected before it reaches the template.
        String filtered = StringEscapeUtils.escapeHtml4(countdowndate);
        if (!countdowndate.equalsIgnoreCase(filtered)) {
            log.debug("Countdown date contains invalid characters, [" + countdowndate + "] != [" + filtered + "]");
            velocityContext.put(errorMessageKey, i18nResolver.getText("com.cyririx.confluence.plugins.countdown.error.invalidChars"));

            return VelocityUtils.getRenderedTemplate(macroErrorTemplate, velocityContext);
        }

        try {
            ContentEntityObject entity = context.getEntity();
            // contentUrlPath is put into the context only when the macro renders within a content
            // entity.
            if (entity != null)
                velocityContext.put("contentUrlPath", entity.getUrlPath());

            populateTemplateContext(parameters, velocityContext, countdowndate);
            // Placed after populateTemplateContext, so a ParseException skips requiring the
            // resources and only the error template is rendered.
            webResourceManager.requireResourcesForContext("akeles.countdown.resource.context");

            return VelocityUtils.getRenderedTemplate(macroTemplate, velocityContext);
        } catch (ParseException e) {
            // The rejected date string is passed as the message argument.
            velocityContext.put(errorMessageKey, i18nResolver.getText("com.cyririx.confluence.plugins.countdown.error.format", new Serializable[]{countdowndate}));

            return VelocityUtils.getRenderedTemplate(macroErrorTemplate, velocityContext);
        }
    }

    private void populateTemplateContext(Map<String, String> parameters, @NotNull Map<String, Object> velocityContext,
                                         String countdownDate) throws ParseException {
        // The date is parsed once by parseDate and rebuilt as a Joda DateTime in the default time
        // zone by parseCountdownTarget.
        Calendar targetDate = new GregorianCalendar();
        targetDate.setTime(parseDate(countdownDate));

        DateTime now = new DateTime();
        DateTime dateTime = parseCountdownTarget(countdownDate, targetDate);
        // Each count is in whole units truncated toward zero, and they are zero or negative once
        // the target has passed; e.g. a target exactly 40 days ahead gives 0 years, 1 month, 5
        // weeks, 40 days and 960 hours.
        int years = Years.yearsBetween(now, dateTime).getYears();
        int months = Months.monthsBetween(now, dateTime).getMonths();
        int weeks = Weeks.weeksBetween(now, dateTime).getWeeks();
        int days = Days.daysBetween(now, dateTime).getDays();
        int hours = Hours.hoursBetween(now, dateTime).getHours();

        // Days alone cannot decide this: a target later today also gives 0 days, so isBeforeNow
        // settles whether it is past.
        velocityContext.put("isPastDate", days <= 0 && dateTime.isBeforeNow());
        velocityContext.put("countdownDate", dateTime.toString());
        log.debug("Countdown from [" + now + "] to [" + dateTime + "]");

        String displayFormat = getFormat(parameters);
        // Only the first colon-separated segment sets the *Format flags, while the hide* flags
        // below search the whole string; with the default days:hours:mins:secs only dayFormat is
        // true, yet hours, minutes and seconds are still shown.
        String[] formats = displayFormat.split(":");
        String mainFormat = formats[0];

        boolean yearFormat = mainFormat.contains("years");
        boolean monthFormat = mainFormat.contains("months");
        boolean weekFormat = mainFormat.contains("weeks");
        boolean dayFormat = mainFormat.contains("days");
        boolean hourFormat = mainFormat.contains("hours");

        // Set only when hours appear in the leading segment and the total passes four digits, e.g.
        // 10000 hours.
        velocityContext.put("isExceedMaxHours", hourFormat && hours > 9999);
        velocityContext.put("displayFormat", displayFormat);
        velocityContext.put("yearFormat", yearFormat);
        velocityContext.put("monthFormat", monthFormat);
        velocityContext.put("weekFormat", weekFormat);
        velocityContext.put("dayFormat", dayFormat);
        velocityContext.put("hourFormat", hourFormat);

        int remainingDays = remainingDays(years, months, weeks, days, yearFormat, monthFormat, weekFormat);
        // showTitle is true when the title parameter is absent, and only then are the per-unit
        // widths put into the context.
        boolean showTitle = parameters.get(titleKey) == null;
        boolean hideYears = !displayFormat.contains("years");
        boolean hideMonths = !displayFormat.contains("months");
        boolean hideWeeks = !displayFormat.contains("weeks");
        boolean hideDays = !displayFormat.contains("days");
        boolean hideHours = !displayFormat.contains("hours");
        boolean hideMinutes = !displayFormat.contains("mins");
        boolean hideSeconds = !displayFormat.contains("secs");

        String size = getSizeClass(parameters);

        if (showTitle) {
            if (!hideYears)
                velocityContext.put("yearsWidth", getWidth(years, size));
            if (!hideMonths)
                velocityContext.put("monthsWidth", getWidth(months, size));
            if (!hideWeeks)
                velocityContext.put("weeksWidth", getWidth(weeks, size));
            if (!hideDays)
                velocityContext.put("daysWidth", getWidth(remainingDays, size));
            if (!hideHours)
                velocityContext.put("hoursWidth", getHoursWidth(hours, size, hideDays));
        }

        velocityContext.put(sizeKey, size);
        velocityContext.put("filename", getImageFilename(parameters));

        velocityContext.put("hideYears", hideYears);
        velocityContext.put("hideMonths", hideMonths);
        velocityContext.put("hideWeeks", hideWeeks);
        velocityContext.put("hideDays", hideDays);
        velocityContext.put("hideHours", hideHours);
        velocityContext.put("hideMinutes", hideMinutes);
        velocityContext.put("hideSeconds", hideSeconds);

        velocityContext.put("showTitle", showTitle);

        velocityContext.put("isCenterAlign", parameters.get(centeredKey) != null);

        velocityContext.put("isMobileAppRequest", isMobileAppRequest(velocityContext));
    }

    // Days left after subtracting the largest unit shown in the leading format segment
    private static int remainingDays(int years, int months, int weeks, int days, boolean yearFormat, boolean monthFormat, boolean weekFormat) {
        // Uses fixed 365-day years, 30-day months and 7-day weeks, subtracting only the largest
        // unit found; e.g. format years:days with 400 days and 1 year gives 35, while with
        // years:months the months are not subtracted as well. Without any of the three, days is
        // returned unchanged.
        if (yearFormat)
            days -= 365 * years;
        else if (monthFormat)
            days -= 30 * months;
        else if (weekFormat)
            days -= 7 * weeks;

        return days;
    }

    // Time of day is only kept for inputs that carry one (lengths 14 and 20)
    @NotNull
    private static DateTime parseCountdownTarget(String countdownDate, Calendar targetDate) {
        // Calendar months are zero-based and Joda's one-based, hence the +1; this base value puts
        // the target at midnight and drops any time of day.
        DateTime dateTime = new DateTime(targetDate.get(Calendar.YEAR), targetDate.get(Calendar.MONTH) + 1, targetDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);

        int length = countdownDate.length();
        // For a 20-character input the offset was already applied during parsing, so the hour and
        // minute read here are in the default time zone.
        if (length == 14 || length == 20) {
            dateTime = new DateTime(targetDate.get(Calendar.YEAR), targetDate.get(Calendar.MONTH) + 1, targetDate.get(Calendar.DAY_OF_MONTH),
                    targetDate.get(Calendar.HOUR_OF_DAY), targetDate.get(Calendar.MINUTE), 0, 0);
        }

        return dateTime;
    }


    private boolean isLicenseValid() {
        // Reads the setting CountdownConfigResource writes, on every render; a missing key counts
        // as unlicensed.
        PluginSettings settings = pluginSettingsFactory.createGlobalSettings();
        String key = (String) settings.get(CountdownConfigResource.Config.class.getName() + ".key");
        return key != null && key.equalsIgnoreCase(CountdownConfigResource.licenseKey);
    }

    private boolean isMobileAppRequest(@NotNull Map<String, Object> context) {
        // Relies on the default Velocity context holding the request under req; any other value
        // yields false.
        Object httpRequest = context.get("req");

        if (httpRequest instanceof HttpServletRequest) {
            return "true".equals(((HttpServletRequest) httpRequest).getHeader("mobile-app-request"));
        }

        return false;
    }

    public String getSizeClass(@NotNull Map<String, String> parameters) {
        String size = parameters.get(sizeKey);

        // A missing parameter means md; Large or any other unmatched value yields lg.
        String result = "lg";
        if (size == null || size.equalsIgnoreCase("Medium")) {
            result = "md";
        } else if (size.equalsIgnoreCase("Extra Small")) {
            result = "xs";
        } else if (size.equalsIgnoreCase("Small")) {
            result = "sm";
        }

        return result;
    }

    public String getImageFilename(@NotNull Map<String, String> parameters) {
        String param = parameters.get(styleKey);

        // A missing style or digits gives digits.png, white and digital pick their own images, and
        // any other value keeps circle.
        String result = "circle";
        if (param == null || param.equalsIgnoreCase("digits")) {
            result = "digits.png";
        } else if (param.equalsIgnoreCase("white")) {
            result = "digits_inverted.png";
        } else if (param.equalsIgnoreCase("digital")) {
            result = "digits2.png";
        }

        return result;
    }

    @NotNull
    private String getFormat(@NotNull Map<String, String> parameters) {
        String format = parameters.get(formatKey);
        // The default shows days, hours, minutes and seconds.
        if (format == null)
            format = "days:hours:mins:secs";

        return format;
    }

    private Date parseDate(@NotNull String countdownDate) throws ParseException {
        int length = countdownDate.length();

        // The pattern is picked by input length: 8 uses dd-MM-yy, 10 dd-MM-yyyy, 14 dd-MM-yy
        // HH:mm, and every other length falls back to the zoned pattern.
        SimpleDateFormat dFormat = new SimpleDateFormat("dd-MM-yy HH:mm X");

        if (length == 8)
            dFormat = new SimpleDateFormat("dd-MM-yy");
        else if (length == 10)
            dFormat = new SimpleDateFormat("dd-MM-yyyy");
        else if (length == 14)
            dFormat = new SimpleDateFormat("dd-MM-yy HH:mm");

        // Non-lenient parsing rejects out-of-range fields such as 32-13-20 instead of rolling them
        // over, which surfaces as the ParseException handled in execute; two-digit years are
        // resolved by SimpleDateFormat's window around the current date.
        dFormat.setLenient(false);
        return dFormat.parse(countdownDate);
    }

    private int getWidth(int value, String size) {
        // Values up to 99 keep 0, meaning no width is set; 100 to 999 get the medium width and
        // 1000 or more the large width for the size class.
        int width = 0;
        if (value > 999)
            width = getLargeWidth(size);
        else if (value > 99)
            width = getMediumWidth(size);

        return width;
    }

    private int getHoursWidth(int value, String size, boolean hideDays) {
        int width = 0;
        // Hours widen only when days are hidden; with days shown the width stays 0 whatever the
        // hour count.
        if (value > 999 && hideDays)
            width = getLargeWidth(size);
        else if (value > 99 && hideDays)
            width = getMediumWidth(size);

        return width;
    }

    private int getLargeWidth(@NotNull String size) {
        int width;
        // The default branch covers lg, the only other value getSizeClass returns.
        switch (size) {
            case "sm":
                width = 96;
                break;
            case "xs":
                width = 64;
                break;
            case "md":
                width = 144;
                break;
            default:
                width = 212;
                break;
        }

        return width;
    }

    private int getMediumWidth(@NotNull String size) {
        int width;
        // Each medium width is three quarters of the matching large one, e.g. 212 × 0.75 = 159 and
        // 96 × 0.75 = 72.
        switch (size) {
            case "sm":
                width = 72;
                break;
            case "xs":
                width = 48;
                break;
            case "md":
                width = 108;
                break;
            default:
                width = 159;
                break;
        }

        return width;
    }
}
