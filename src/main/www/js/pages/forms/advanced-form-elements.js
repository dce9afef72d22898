// Loaded by the host settings page after its plugins: the colour picker on the .colorpicker fields
// (the plugin script is loaded at the same time, so this waits for it a little).
(function ($) {
    var tries = 0;
    (function colorpicker() {
        if ($.fn.colorpicker) {
            $(".colorpicker").colorpicker({ format: "hex" });
        } else if (tries++ < 50) {
            setTimeout(colorpicker, 100);
        }
    })();
})(jQuery);
