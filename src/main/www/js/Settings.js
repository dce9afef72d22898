// Loaded by the My apps page after an app's settings form is shown: the 24-hour mask of the start and end
// time fields (the input mask plugin is loaded at the same time, so this waits for it a little).
(function ($) {
    var tries = 0;
    (function mask() {
        if ($.fn.inputmask) {
            $(".time24").inputmask("hh:mm", { placeholder: "__:__", alias: "time24", hourFormat: "24" });
        } else if (tries++ < 50) {
            setTimeout(mask, 100);
        }
    })();
})(jQuery);
