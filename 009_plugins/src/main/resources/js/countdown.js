// Fills every countdown box on the page once a second. Each shown unit takes what the larger shown
// units leave, with fixed lengths (a year 365 days, a month 30, a week 7); a passed date shows zeros.
(function () {
    var seconds = {years: 31536000, months: 2592000, weeks: 604800, days: 86400, hours: 3600, minutes: 60, seconds: 1};

    function tick() {
        document.querySelectorAll(".countdown[data-countdown-date]").forEach(function (countdown) {
            var left = Math.max(0, Math.floor((Date.parse(countdown.getAttribute("data-countdown-date")) - Date.now()) / 1000));
            countdown.querySelectorAll(".countdown-unit").forEach(function (box) {
                var length = seconds[box.getAttribute("data-unit")];
                var value = Math.floor(left / length);
                left -= value * length;
                box.querySelector(".countdown-value").textContent = value;
            });
        });
    }

    document.addEventListener("DOMContentLoaded", function () {
        tick();
        setInterval(tick, 1000);
    });
})();
